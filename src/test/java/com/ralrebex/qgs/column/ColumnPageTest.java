/*
 * Tests the column pages that MainActivity shows. Each test starts the home screen with
 * start(null), picks a page with page(n), clicks a header or stream control, and then checks one
 * of three things: the user record on StubServer, a toast, or the next intent. That intent is
 * opened with open(...) so the test can carry on in the next screen. Server data is edited through
 * data and StubServer.find before start, so the pages load the changed values. Results sent back
 * to the home screen are delivered by hand with receiveResult.
 */
package com.ralrebex.qgs.column;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.ralrebex.qgs.AppTest;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.*;
import com.ralrebex.qgs.model.*;
import com.ralrebex.qgs.util.*;
import com.ralrebex.qgs.widget.ShareDialog;

import org.json.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import stubserver.StubServer;

/** What a column page offers, from the home screen's page buttons against the server stand-in. */
@Config(qualifiers = "w360dp-h640dp")
public class ColumnPageTest extends AppTest {
    /** Page 0: 101 live; page 1: 102 starts in an hour; page 3: 104 finished. */
    @Before
    public void setUp() throws Exception {
        // The two numbers are start and end offsets from now, which the doc above reads as
        // minutes: 60 and 120 put 102 an hour ahead, and -180 and -120 put 104 wholly in the past.
        times("102", 60, 120);
        times("104", -180, -120);
    }

    @Test
    public void voteIsCountedAndRatesComeBack() throws Exception {
        start(null);
        // Opening the vote header fills the option rows; the third row, at index 2, reads 10%
        // before any vote is cast.
        page(0).findViewById(R.id.linearLayout_column_header_vote).performClick();
        ViewGroup options = (ViewGroup) page(0).findViewById(R.id.linearLayout_vote_add_option);
        assertEquals("10%", text(options.getChildAt(2), R.id.textView_vote_option_rate));
        options.getChildAt(2).findViewById(R.id.button_vote_option).performClick();
        // The vote counts as received once the user record gains a votes key; only then is a
        // refresh useful.
        waitUntil(() -> user.has("votes"));
        // The rate on screen changes only after wakeUp, which the test uses to make the home
        // screen load from the server again.
        a.wakeUp();
        // The options container is found again on every poll because the refresh may rebuild the
        // page's views.
        waitUntil(() -> "18%".equals(text(((ViewGroup) page(0).findViewById(R.id.linearLayout_vote_add_option)).getChildAt(2),
                R.id.textView_vote_option_rate)));
        // The server keeps the choice as a one-element array of option ids under the vote's key.
        assertEquals("[\"3\"]", user.getJSONObject("votes").getJSONArray("1").toString());
    }

    @Test
    public void followFollowsTheServer() throws Exception {
        start(null);
        TextView follow = (TextView) page(0).findViewById(R.id.textview_column_header_follow);
        follow.performClick();
        waitUntil(() -> a.getString(R.string.cancel_attention).equals(follow.getText().toString()));
        // The follow click is also checked on the server: the user's attention list now holds just
        // 101.
        assertEquals("[\"101\"]", user.getJSONArray("attention").toString());
        assertEquals(a.getString(R.string.info_attention), toast());
        // Turning attentionable off on the server makes the next click, a cancel, fail there.
        StubServer.find(data.getJSONArray("columns"), "id", "101").put("attentionable", false);
        follow.performClick();
        waitUntil(() -> a.getString(R.string.info_attention_cancel_failed).equals(toast()));
        // The failed cancel leaves the server list as it was, still one entry.
        assertEquals(1, user.getJSONArray("attention").length());
    }

    @Test
    public void reminderBooksCancelsAndIsRefusedOnceStarted() throws Exception {
        start(null);
        ImageView order = (ImageView) page(1).findViewById(R.id.imageview_column_header_not_timer);
        order.performClick();
        // The drawable shows the booking state; it turns to the selected timer once the server has
        // accepted.
        waitUntil(() -> res(order) == R.drawable.bt_timer_selected);
        assertEquals("[\"102\"]", user.getJSONArray("order").toString());
        order.performClick();
        waitUntil(() -> res(order) == R.drawable.bt_timer_unselected);
        assertEquals(0, user.getJSONArray("order").length());
        // 102 now began a minute ago and ends in an hour, so a third click tries to book a column
        // that has already started.
        times("102", -1, 60);
        order.performClick();
        waitUntil(() -> a.getString(R.string.info_order_failed).equals(toast()));
    }

    @Test
    public void pageShowsThirtyCommentsAndTheButtonOpensThemAll() throws Exception {
        JSONArray comments = new JSONArray();
        // Forty comments, ten more than the page shows, so the two counts below differ.
        for (int i = 0; i < 40; i++) {
            comments.put(new JSONObject().put("id", "c" + i).put("nickName", "观众").put("content", "第" + i + "条").put("time", "00:00:01"));
        }
        StubServer.find(data.getJSONArray("columns"), "id", "104").put("comments", comments);
        start(null);
        ListView pageList = (ListView) page(3).findViewById(R.id.listview_column);
        // getWrappedAdapter skips the list's header rows, so only the comment rows are counted: 30
        // of the 40.
        assertEquals(30, ((HeaderViewListAdapter) pageList.getAdapter()).getWrappedAdapter().getCount());
        page(3).findViewById(R.id.imagebutton_column_header_comment).performClick();
        // The comment button starts CommentActivity, which loads and lists all 40.
        CommentActivity c = open(CommentActivity.class, shadowOf(a).getNextStartedActivity());
        ListView list = (ListView) c.findViewById(R.id.listView_comment_content);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(40, list.getAdapter().getCount());
    }

    @Test
    public void shareSendsTextAndPictureOfTheScreen() throws Exception {
        start(null);
        page(0).findViewById(R.id.imagebutton_column_header_share).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        // The expected share text is built from the share_playing resource with the channel name,
        // the column name and the app name.
        String text = a.getString(R.string.share_playing, "星空卫视", "星空新闻直播间", a.getText(R.string.app_name));
        assertEquals(text, text(dialog.getWindow().getDecorView(), R.id.edit_input));
        // The dialog shows a picture of the screen, so its ImageView must hold a drawable.
        assertTrue(((ImageView) dialog.findViewById(R.id.imageview_bitmap)).getDrawable() != null);
        dialog.findViewById(R.id.btn_share).performClick();
        // The started intent is a chooser, and the send intent sits inside it under EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        // Pressing share also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void playButtonPlaysTheVideo() throws Exception {
        start(null);
        page(0).findViewById(R.id.imageview_column_header_poster_play).performClick();
        VideoViewActivity v = open(VideoViewActivity.class, shadowOf(a).getNextStartedActivity());
        ShadowVideoView video = shadowOf((VideoView) v.findViewById(R.id.surface_view));
        // The stream address comes from column 101's data on the server.
        assertEquals("http://video.example/101/live.mp4", video.getVideoURIString());
        // The prepared callback is called by hand because the shadow VideoView never prepares any
        // media.
        video.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        // Six seconds of looper time run any delayed work that was posted on prepare before the
        // loading label is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, v.findViewById(R.id.textview_videoview_loading).getVisibility());
    }

    @Test
    public void playDataOpensTheWebAndThePeriodVideos() throws Exception {
        start(null);
        // find walks the page for a TextView with this exact text; play-data entries have no fixed
        // id.
        find(page(0), "官网").performClick();
        WebViewActivity w = open(WebViewActivity.class, shadowOf(a).getNextStartedActivity());
        WebView web = (WebView) w.findViewById(R.id.webview_webview);
        assertEquals("http://www.example/news", shadowOf(web).getLastLoadedUrl());

        find(page(0), "往期视频").performClick();
        PeriodVideosActivity p = open(PeriodVideosActivity.class, shadowOf(a).getNextStartedActivity());
        ListView list = (ListView) p.findViewById(R.id.listview_period_videos);
        // Two past videos are listed; the second row, at index 1, starts playback with its own
        // address.
        assertEquals(2, list.getAdapter().getCount());
        list.getChildAt(1).performClick();
        assertEquals("http://video.example/101/notes.mp4", shadowOf(p).getNextStartedActivity().getStringExtra("intent_name_url_video"));
    }

    @Test
    public void columnInfoShowsCharactorsAndJumpsToAnEarlierColumn() throws Exception {
        start(null);
        page(1).findViewById(R.id.imagebutton_column_header_info).performClick();
        // The info button starts ColumnInfoActivity for a result, so the request code is checked
        // here.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1000, asked.requestCode);
        ColumnInfoActivity info = open(ColumnInfoActivity.class, asked.intent);
        View content = info.findViewById(R.id.scrollView_column_info_content);
        // The content view becomes visible only after the column info has loaded.
        waitUntil(() -> content.getVisibility() == View.VISIBLE);
        assertEquals("主持：周乐、陈晨", text(content, R.id.textView_column_info_actor));

        ((ViewGroup) content.findViewById(R.id.linearLayout_column_info_charactor)).getChildAt(0).performClick();
        // Tapping the first presenter opens that person's page, which loads the name and then the
        // fan count.
        WeiboCharactorInfoActivity weibo = open(WeiboCharactorInfoActivity.class, shadowOf(info).getNextStartedActivity());
        waitUntil(() -> "周乐".equals(text(weibo, R.id.textView_weibo_charactor_info_name)));
        assertEquals("120400", text(weibo, R.id.textView_weibo_charactor_info_header_fan_num));

        ViewGroup previous = (ViewGroup) content.findViewById(R.id.noscrollerlist_column_info_list);
        // Column 102's info lists one earlier column, and tapping it ends the screen with result
        // 3007 carrying column 101.
        assertEquals(1, previous.getChildCount());
        previous.getChildAt(0).performClick();
        assertEquals(3007, shadowOf(info).getResultCode());
        Intent result = shadowOf(info).getResultIntent();
        assertEquals("101", ((TVColumn) result.getSerializableExtra("intent_name_column_info_column")).id);
        // Results are not passed between these separately built activities, so the home screen
        // gets this one by hand; afterwards it has a sixth page that shows 101.
        shadowOf(a).receiveResult(asked.intent, 3007, result);
        waitUntil(() -> a.mAdapter.getCount() == 6 && "星空新闻直播间".equals(text(a, R.id.textview_main_column_name)));
    }

    @Test
    public void tagInfoPagesItsContentsAndOpensOne() throws Exception {
        // The tag JSON is taken from the server's data so that the intent carries a real
        // TVColumnInfoTag.
        JSONObject json = StubServer.find(data.getJSONArray("columns"), "id", "101").getJSONArray("tags").getJSONObject(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagInfoActivity.class);
        // Without a tag the screen opens with nothing to load.
        TagInfoActivity none = open(TagInfoActivity.class, new Intent(intent).putExtra("intent_name_tag", "林晓"));
        assertNull(((ListView) none.findViewById(R.id.tag_info_list)).getAdapter());
        // The first page comes after the timeout has shown the error view, and replaces it.
        TagInfoActivity t;
        // The checks inside run while this thread holds the server's monitor, so they see the
        // screen before its first page has arrived.
        synchronized (server) {
            t = open(TagInfoActivity.class, intent.putExtra("intent_url", TVColumnInfoTag.json2TVColumnInfoTag(null, json)));
            t.handler.sendEmptyMessage(12);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, t.findViewById(R.id.view_tag_info_error_info).getVisibility());
        }
        ListView list = (ListView) t.findViewById(R.id.tag_info_list);
        // The count includes one row besides the items. Tapping position 31, the last of the 32
        // rows, loads ten more and makes it 42.
        waitUntil(() -> list.getAdapter().getCount() == 1 + 31);
        assertEquals(View.GONE, t.findViewById(R.id.view_tag_info_error_info).getVisibility());
        // The page indicator holds two children once the first page is in.
        assertEquals(2, ((ViewGroup) t.findViewById(R.id.relativelayout_tag_info_page_indicator_2)).getChildCount());
        list.performItemClick(null, 31, 0);
        waitUntil(() -> list.getAdapter().getCount() == 1 + 41);
        // Position 1 is the first content row after the row at position 0; it opens
        // TagContentActivity for the tag's name.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(t).getNextStartedActivity();
        assertEquals("林晓", open.getStringExtra("intent_name_tag"));
        TagContentActivity c = open(TagContentActivity.class, open);
        TextView body = (TextView) c.findViewById(R.id.tag_content_layout);
        waitUntil(() -> body.getText().length() > 0);
        // The content body starts with the tag's name once it has loaded.
        assertTrue(body.getText().toString().startsWith("林晓"));
    }

    @Test
    public void pictureScreenSavesThePictureAndSendsTheStarBack() throws Exception {
        start(null);
        page(0).findViewById(R.id.imageview_column_live_image).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // The live image opens ImageShowActivity for a result, under this request code.
        assertEquals(1008, asked.requestCode);
        // parcel gives the screen copies of the extras, so the home screen sees the star only
        // through the result and not through a shared object.
        ImageShowActivity s = open(ImageShowActivity.class, parcel(asked.intent));
        ImageView state = (ImageView) s.findViewById(R.id.image_show_favstate);
        s.findViewById(R.id.image_show_fav).performClick();
        waitUntil(() -> res(state) == R.drawable.bt_column_fav_yes);
        s.findViewById(R.id.image_show_download).performClick();
        waitUntil(() -> a.getString(R.string.ralrebex_baocun_success).equals(toast()));
        // The picture is written into the app's save folder; a non-zero length shows that bytes
        // were written.
        assertTrue(new File(FileUtil.getFolder(s, Constants.RALREBEX_TV_SAVE_PATH), "column_tag.png").length() > 0);
        // Going back sets the result that carries the star state; it is fed to the home screen on
        // the next line.
        s.onBackPressed();
        shadowOf(a).receiveResult(asked.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals(R.drawable.bt_column_fav_yes, res((ImageView) page(0).findViewById(R.id.imageview_column_live_image_favorite)));
    }

    @Test
    public void goodsScreenPlaysAVideoAndSendsTheCoverStarBack() throws Exception {
        // The first group's playTime is set one second before now, written in
        // StubServer.TIME_FORMAT.
        StubServer.find(data.getJSONArray("columns"), "id", "101").getJSONArray("groups").getJSONObject(0)
                .put("playTime", new SimpleDateFormat(StubServer.TIME_FORMAT).format(new Date(System.currentTimeMillis() - 1000)));
        start(null);
        page(0).findViewById(R.id.relativelayout_group_goods_main).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1011, asked.requestCode);
        GroupGoodsActivity g = open(GroupGoodsActivity.class, parcel(asked.intent));
        // The star is looked up inside the left column so that it is not confused with the star of
        // the same id on the right.
        ImageView star = (ImageView) g.findViewById(R.id.linearlayout_list_group_goods_left).findViewById(R.id.imageview_group_goods_favorite);
        star.performClick();
        waitUntil(() -> res(star) == R.drawable.bt_column_fav_yes);
        ((ViewGroup) g.findViewById(R.id.linearlayout_list_group_goods_right)).getChildAt(0).performClick();
        // The first item in the right column starts a video with the goods' own address.
        assertEquals("http://video.example/goods/5002.mp4", shadowOf(g).getNextStartedActivity().getStringExtra("intent_name_url_video"));
        // The back button sets the result; the home page's group star then shows the starred
        // state.
        g.findViewById(R.id.imageview_list_group_goods_back).performClick();
        shadowOf(a).receiveResult(asked.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        assertEquals(R.drawable.bt_column_fav_yes, res((ImageView) page(0).findViewById(R.id.imageview_group_goods_favorite)));
    }

    /** The intent as the system hands it to the screen: its extras are copies. */
    private static Intent parcel(Intent intent) {
        // The intent is written to a Parcel and read back. setDataPosition(0) rewinds the parcel
        // first, or createFromParcel would start reading at the end of what was written.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    /**
     * Searches depth first and returns the first TextView whose text equals text, or null if there
     * is none. The loop's instanceof check means leaf views are never scanned for children.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
