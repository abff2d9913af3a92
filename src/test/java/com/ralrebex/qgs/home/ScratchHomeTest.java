package com.ralrebex.qgs.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrebex.qgs.AppTest;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.MainActivity;
import com.ralrebex.qgs.widget.PagedView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@Config(qualifiers = "w360dp-h640dp")
public class ScratchHomeTest extends AppTest {
    @Test
    public void debug() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        waitUntil(() -> a.mAdapter.getCount() >= 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PagedView pager = (PagedView) a.findViewById(R.id.pageView_main);
        System.out.println("DBG pager w=" + pager.getWidth() + " h=" + pager.getHeight() + " children=" + pager.getChildCount());
        long t = SystemClock.uptimeMillis();
        float[] xs = { 300, 250, 150, 50 };
        for (int i = 0; i < xs.length; i++) {
            boolean r = pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], 200, 0));
            System.out.println("DBG ev " + i + " -> " + r + " scrollX=" + pager.getScrollX() + " page=" + pager.getCurrentPage());
        }
        TextView badge = (TextView) a.findViewById(R.id.textview_main_notice_count);
        for (int i = 0; i < 14; i++) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("DBG badge " + badge.getVisibility() + " '" + badge.getText() + "'");
        }
        c.pause().stop().destroy();
        a.wakeUp();
    }
}
