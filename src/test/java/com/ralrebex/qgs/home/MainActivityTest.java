/*
 * Tests the home screen's start-up, page turning, refreshes and navigation against StubServer.
 * Each test builds MainActivity with start or Robolectric directly, sometimes inside a block on
 * the server's monitor to catch an in-between state, and then checks pages, indicator dots,
 * banners and started intents. Data edited before start or before wakeUp decides what the screen
 * loads. The helpers at the end make touches (tap, swipe) and read the title, the dots and the two
 * stream columns of a page.
 */
package com.ralrebex.qgs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.qgs.AppTest;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.ActionActivity;
import com.ralrebex.qgs.activity.MainActivity;
import com.ralrebex.qgs.activity.RankActivity;
import com.ralrebex.qgs.activity.TagInfoActivity;
import com.ralrebex.qgs.model.ActionNeededData;
import com.ralrebex.qgs.model.AdvMessage;
import com.ralrebex.qgs.model.InteractiveEntry;
import com.ralrebex.qgs.model.SysMessage;
import com.ralrebex.qgs.model.TVColumnInfoTag;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import stubserver.StubServer;

/** The home screen as the app starts it, against the server stand-in's columns.json. */
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest extends AppTest {
    /** Columns 102 not started, 103 live, 104 finished, whatever the time of day. */
    @Before
    public void times() throws Exception {
        times("102", 60, 120);
        // 103 began 30 minutes ago and ends in an hour, so it is live.
        times("103", -30, 60);
        times("104", -180, -120);
    }

    @Test
    public void startShowsPagesGuideOnceAndTakesTheLocation() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        // The location manager reports this fix, which the screen stores in URLHelper as strings.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location")).simulateLocation(fix);
        // A first run (the settings outlive the test's application).
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).putBoolean("user_start_main_tips", false);
        // More play-data labels than three rows hold: the rest are left out.
        JSONArray labels = new JSONArray();
        // Twelve labels on column 105, the fifth page, to fill more than the three rows the page
        // draws.
        for (int i = 0; i < 12; i++) {
            labels.put(new JSONObject().put("name", "往期精彩视频回顾").put("url", "http://www.example/").put("type", 1));
        }
        StubServer.find(data.getJSONArray("columns"), "id", "105").put("playDataList", labels);
        start(null);
        assertEquals("31.25", URLHelper.LATITUDE);
        assertEquals("121.5", URLHelper.LONGITUDE);
        View tips = a.findViewById(R.id.main_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        tips.performClick();
        assertEquals(View.GONE, tips.getVisibility());

        assertEquals(5, a.mAdapter.getCount());
        assertEquals(5, ((ViewGroup) a.findViewById(R.id.relativelayout_main_page_indicator)).getChildCount());
        assertEquals("星空新闻直播间", title());
        // The tips line is a two-digit month and day followed by an all-day time range.
        assertTrue(text(a, R.id.textview_main_column_tips).matches("\\d\\d月\\d\\d日 00:00-23:59"));
        // Live 101: its first 50 stream items and "more"; 102 not started with its bubble; 104 finished.
        assertEquals(50, streamSize(page(0)));
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.linearlayout_column_footer_tag_more).getVisibility());
        assertEquals(View.GONE, page(0).findViewById(R.id.textview_column_header_bubble_unstart).getVisibility());
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.textview_column_header_bubble_unstart).getVisibility());
        assertEquals(View.VISIBLE, page(3).findViewById(R.id.textview_column_header_bubble_finish).getVisibility());
        ViewGroup rows = (ViewGroup) page(4).findViewById(R.id.linearlayout_column_header_play_data);
        assertEquals(3, rows.getChildCount());
        // Three rows are drawn, the last holding two labels, even though twelve were given.
        assertEquals(2, ((ViewGroup) rows.getChildAt(2)).getChildCount());
        // 104 has no tags: its comment fills the list.
        assertEquals(View.GONE, page(3).findViewById(R.id.textview_column_no_data).getVisibility());

        // The activity is torn down and built again; the tips flag saved on the first start keeps
        // the tips hidden now.
        controller.pause().stop().destroy();
        start(null);
        assertEquals(View.GONE, a.findViewById(R.id.main_tips).getVisibility());
    }

    @Test
    public void swipeFollowsThePageAndTheOrderHintBooks() throws Exception {
        start(null);
        swipe();
        assertEquals(1, a.mAdapter.getPageSelected());
        assertEquals("欢乐大挑战", title());
        assertEquals(R.drawable.bt_page_indicator_selected, dot(1));
        assertEquals(R.drawable.bt_page_indicator_unselected, dot(0));

        View hint = a.findViewById(R.id.layout_column_order);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The hint may read 59 minutes rather than one hour, because seconds have passed since 102
        // was placed 60 minutes ahead.
        assertTrue(text(hint, R.id.tv_time).matches("(59分钟|1小时)后开播"));
        // Tapping the hint books 102, the same as the page's timer button.
        hint.performClick();
        ImageView order = (ImageView) page(1).findViewById(R.id.imageview_column_header_not_timer);
        waitUntil(() -> res(order) == R.drawable.bt_timer_selected);
        assertTrue(user.getJSONArray("order").toString().contains("\"102\""));
    }

    @Test
    public void notificationAndAdvertJumpToTheirColumn() throws Exception {
        SysMessage notice = new SysMessage();
        notice.actionType = 1;
        notice.actionId = "106";
        notice.noticeId = "3";
        // Holding the server's monitor lets the test see the new page's spinner before column 106
        // arrives.
        synchronized (server) {
            controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("key", notice)).setup();
            a = controller.get();
            // Its page is there at once, with the page's spinner until the column comes.
            assertEquals(View.VISIBLE, page(0).findViewById(R.id.view_column_waiting).getVisibility());
        }
        // The notice adds a sixth page at the front for column 106, and a yellow dot marks it.
        waitUntil(() -> a.mAdapter.getCount() == 6 && "深夜球赛".equals(title()));
        assertEquals(View.GONE, page(0).findViewById(R.id.view_column_waiting).getVisibility());
        assertEquals(0, a.mAdapter.getPageSelected());
        assertEquals(R.drawable.bt_page_indicator_selected_yellow, dot(0));

        AdvMessage adv = new AdvMessage();
        adv.type = 2;
        adv.columnId = "103";
        adv.tagGoods = new TVColumnInfoTag();
        adv.tagGoods.name = "广告：好声音同款耳机";
        // An advert message of type 2 switches page 0 to 103 with a single stream item, the
        // advert's goods; the page count stays at 6.
        controller.newIntent(new Intent().putExtra("intent_name_adv", adv));
        waitUntil(() -> "好声音之夜".equals(title()) && streamSize(page(0)) == 1);
        assertEquals(adv.tagGoods.name, text(page(0), R.id.textview_column_live_image_name));
        assertEquals(6, a.mAdapter.getCount());
    }

    @Test
    public void liveRefreshBringsNewTagsAndFollowState() throws Exception {
        start(null);
        // More than a second passes before the new tag is stamped with StubServer.now().
        Thread.sleep(1100);
        data.getJSONArray("columns").getJSONObject(0).getJSONArray("tags").put(new JSONObject()
                .put("id", "101-new").put("name", "突发快讯").put("playTime", StubServer.now()));
        user.put("attention", new JSONArray().put("101"));
        a.wakeUp();
        // After the refresh the follow button reads cancel-follow and at least one new item, 51 or
        // more, has joined the 50.
        waitUntil(() -> "取消关注".equals(text(page(0), R.id.textview_column_header_follow)) && streamSize(page(0)) >= 51);
        // The new tag may land at the top of either stream column, so both are checked.
        assertTrue(text(top(page(0), R.id.relativelayout_comlumn_left), R.id.textview_column_live_image_name)
                .equals("突发快讯") || text(top(page(0), R.id.relativelayout_comlumn_right),
                        R.id.textview_column_live_image_name).equals("突发快讯"));
    }

    @Test
    public void streamLoadsMoreFavouritesAndOpensATag() throws Exception {
        start(null);
        View more = page(0).findViewById(R.id.linearlayout_column_footer_tag_more);
        // Loading more brings the stream to at least 100 items, and the button stays for further
        // pages.
        more.performClick();
        waitUntil(() -> streamSize(page(0)) >= 100);
        assertEquals(View.VISIBLE, more.getVisibility());

        View cell = top(page(0), R.id.relativelayout_comlumn_left);
        ImageView star = (ImageView) cell.findViewById(R.id.imageview_column_live_image_favorite);
        // The star's tag holds the stream item, which gives the id to look for in the favourite
        // list.
        String id = ((TVColumnInfoTag) star.getTag()).id;
        star.performClick();
        waitUntil(() -> res(star) == R.drawable.bt_column_fav_yes);
        assertTrue(user.getJSONArray("favourite").toString().contains("\"" + id + "\""));

        // Tapping the cell itself opens TagInfoActivity with the same tag.
        cell.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(TagInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, ((TVColumnInfoTag) open.getSerializableExtra("intent_url")).id);
    }

    @Test
    public void statusPollBadgeBannerAndRecommendReload() throws Exception {
        // A hundred old messages push the unread count past what the badge shows; it reads 99.
        for (int i = 0; i < 100; i++) {
            data.getJSONArray("messages").put(new JSONObject().put("noticeId", "" + (10 + i)).put("time", "00:00:00")
                    .put("content", "旧消息").put("actionType", 1).put("actionId", "101"));
        }
        // No ball on 101, which would hide the banner.
        data.getJSONArray("activities").getJSONObject(0).put("status", 0);
        start(null);
        TextView badge = (TextView) a.findViewById(R.id.textview_main_notice_count);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("99", badge.getText().toString());

        Thread.sleep(1100);
        // The new message, the newest, becomes the banner; recommend gains 106, which makes a
        // sixth page.
        data.getJSONArray("messages").put(new JSONObject().put("noticeId", "200").put("time", StubServer.now())
                .put("content", "深夜球赛即将开始").put("actionType", 1).put("actionId", "106"));
        data.getJSONArray("recommend").put("106");
        a.wakeUp();
        TextView banner = (TextView) a.findViewById(R.id.textview_main_notice);
        waitUntil(() -> a.mAdapter.getCount() == 6 && banner.getVisibility() == View.VISIBLE);
        assertEquals("深夜球赛即将开始", banner.getText().toString());
        // The current page keeps its selected dot, and the dot for the new page at index 5 is
        // unselected.
        assertEquals(R.drawable.bt_page_indicator_selected, dot(0));
        assertEquals(R.drawable.bt_page_indicator_unselected, dot(5));

        banner.performClick();
        // Tapping the banner jumps to 106 on a new front page, which brings the count to 7.
        waitUntil(() -> "深夜球赛".equals(title()) && a.mAdapter.getCount() == 7);
        assertEquals(0, a.mAdapter.getPageSelected());
    }

    @Test
    public void ballOfARunningActivityOpensIt() throws Exception {
        // enter set to "1" on the first activity makes its ball appear on 101's page.
        data.getJSONArray("activities").getJSONObject(0).put("enter", "1");
        start(null);
        a.wakeUp();
        ImageView ball = (ImageView) page(0).findViewById(R.id.imageview_column_interactive);
        waitUntil(() -> ball.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.start, ((InteractiveEntry) ball.getTag()).resourceId);
        // Besides showing the ball, the screen starts ActionActivity by itself.
        ShadowActivity.IntentForResult auto = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ActionActivity.class.getName(), auto.intent.getComponent().getClassName());

        ball.performClick();
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        // Tapping the ball starts the activity for result 1010, sending its action id and host
        // address.
        assertEquals(1010, open.requestCode);
        ActionNeededData sent = (ActionNeededData) open.intent.getSerializableExtra("data_sent_by_intent");
        assertEquals("1", sent.mActionId);
        assertEquals("http://api.example/", sent.mActionHostUrl);

        // The activity's text scrolls through the opened ball, which then closes without holding up the screen.
        long before = System.currentTimeMillis();
        // Five seconds of looper time must take less than two seconds of wall time, which shows
        // that the ball's animation does not block in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(System.currentTimeMillis() - before < 2000);
        assertEquals(0, page(0).findViewById(R.id.tv_margin).getLayoutParams().width);
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoads() throws Exception {
        // Without recommend on the server the first load fails and the error view shows.
        Object recommend = data.remove("recommend");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        View error = a.findViewById(R.id.view_main_error_info), waiting = a.findViewById(R.id.view_main_waiting);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, waiting.getVisibility());

        data.put("recommend", recommend);
        // Holding the server's monitor lets the test see the spinner take the error view's place
        // before the retry completes.
        synchronized (server) {
            error.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, waiting.getVisibility());
            assertEquals(View.GONE, error.getVisibility());
        }
        waitUntil(() -> a.mAdapter.getCount() == 5);
        assertEquals(View.GONE, waiting.getVisibility());
    }

    @Test
    public void emptyListStopsTheSpinnerAndAMissingColumnRetriesInItsPage() throws Exception {
        // An empty recommend list ends the load with neither the spinner nor the error view
        // showing.
        data.put("recommend", new JSONArray());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        waitUntil(() -> a.findViewById(R.id.view_main_waiting).getVisibility() == View.GONE);
        assertEquals(View.GONE, a.findViewById(R.id.view_main_error_info).getVisibility());

        SysMessage notice = new SysMessage();
        notice.actionType = 1;
        notice.actionId = "999";
        // A notice for column 999, which the server lacks, shows an error in page 0 rather than on
        // the whole screen.
        controller.newIntent(new Intent().putExtra("key", notice));
        View error = page(0).findViewById(R.id.view_column_error_info);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(0).findViewById(R.id.view_column_waiting).getVisibility());
        // Column 999 is added as a copy of 106, so tapping the error view loads it successfully.
        data.getJSONArray("columns").put(new JSONObject(StubServer.find(data.getJSONArray("columns"), "id", "106").toString()).put("id", "999"));
        error.performClick();
        waitUntil(() -> "深夜球赛".equals(title()));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void menuOpensAndClosesAndBackTwiceWarnsFirst() throws Exception {
        start(null);
        View mask = a.findViewById(R.id.relativelayout_main_menu_mask);
        a.findViewById(R.id.imageview_main_menu).performClick();
        assertEquals(View.VISIBLE, mask.getVisibility());
        // The pages do not turn while the menu is open.
        swipe();
        assertEquals(0, a.mAdapter.getPageSelected());
        assertEquals(a.getString(R.string.ralrebex_nickname_default), text(a, R.id.textview_menu_item_title));
        assertEquals(a.getString(R.string.ralrebex_register_login),
                text(a, R.id.textview_menu_item_setting_account));
        a.findViewById(R.id.textview_menu_item_rank).performClick();
        assertEquals(RankActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Back closes the open menu first; onMenuOpened and a tap on the mask open and close it
        // again.
        a.onBackPressed();
        assertEquals(View.GONE, mask.getVisibility());
        a.onMenuOpened(0, null);
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        assertEquals(View.GONE, mask.getVisibility());

        // With the menu closed, the first back press only warns with a toast.
        a.onBackPressed();
        assertEquals("再按一次退出程序", toast());
    }

    @Test
    public void aTapOnATopBarWordReachesItsButton() throws Exception {
        // true marks the tips as seen, so the tips layer stays hidden.
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).putBoolean("user_start_main_tips", true);
        start(null);
        tap("节目单");
        assertEquals(1006, shadowOf(a).getNextStartedActivityForResult().requestCode);
        tap("菜单");
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativelayout_main_menu_mask).getVisibility());
    }

    /** A finger on the middle of the top bar's view that shows the word. */
    private void tap(String word) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // Only the first view under the top bar that shows the word is tapped.
        a.findViewById(R.id.relativelayout_main_top_bar).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        int[] at = new int[2];
        found.get(0).getLocationInWindow(at);
        // The view's centre in window coordinates, to match the coordinates of the decor view that
        // receives the events.
        float x = at[0] + found.get(0).getWidth() / 2f, y = at[1] + found.get(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so it counts as a tap; the
        // idle then runs the click, which the framework posts.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn to the left across the pages. */
    private void swipe() {
        View pager = a.findViewById(R.id.pageView_main);
        long t = SystemClock.uptimeMillis();
        // Seven points 50 pixels apart at y 200, from 300 to 50, 20 ms apart; the last repeats 50
        // and is sent as the up event.
        float[] xs = { 300, 250, 200, 150, 100, 50, 50 };
        for (int i = 0; i < xs.length; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], 200, 0));
        }
    }

    private String title() {
        return text(a, R.id.textview_main_column_name);
    }

    private int dot(int i) {
        // The drawable resource of the page-indicator dot at index i.
        return res((ImageView) ((ViewGroup) a.findViewById(R.id.relativelayout_main_page_indicator)).getChildAt(i));
    }

    private static int streamSize(View page) {
        // Items in the two stream columns of a page, added together.
        return ((ViewGroup) page.findViewById(R.id.relativelayout_comlumn_left)).getChildCount()
                + ((ViewGroup) page.findViewById(R.id.relativelayout_comlumn_right)).getChildCount();
    }

    private static View top(View page, int column) {
        // The first child of a page's stream column.
        return ((ViewGroup) page.findViewById(column)).getChildAt(0);
    }
}
