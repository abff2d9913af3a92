package com.ralrebex.qgs.column;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import com.ralrebex.qgs.AppTest;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.*;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import java.time.Duration;

public class ScratchVideoTest extends AppTest {
    @Test
    public void t() throws Exception {
        ShadowLog.stream = System.out;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.example/101/live.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("intent_name_url_video", "http://video.example/101/live.mp4");
        VideoViewActivity v = Robolectric.buildActivity(VideoViewActivity.class, i).setup().get();
        SurfaceView surface = (SurfaceView) v.findViewById(R.id.surface_view);
        System.out.println("CB " + shadowOf(surface).getFakeSurfaceHolder().getCallbacks() + " holder " + surface.getHolder());
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        System.out.println("VIS " + v.findViewById(R.id.textview_videoview_loading).getVisibility());
        java.lang.reflect.Field f = android.widget.VideoView.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        Object mp = f.get(surface);
        java.lang.reflect.Field st = android.widget.VideoView.class.getDeclaredField("mCurrentState");
        st.setAccessible(true);
        System.out.println("MP " + mp + " state " + st.get(surface) + " shadow " + (mp == null ? null : shadowOf((android.media.MediaPlayer) mp).getState()));
    }
}
