package com.ralrebex.qgs.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrebex.qgs.AppTest;
import com.ralrebex.qgs.RalreBexApplication;
import com.ralrebex.qgs.activity.MainActivity;
import com.ralrebex.qgs.adapter.MainAdapter;
import com.ralrebex.qgs.runnable.DaemonLiveStreamRunnable;
import com.ralrebex.qgs.runnable.DaemonMsgRunnable;
import com.ralrebex.qgs.runnable.RecommendColumnRunnable;
import com.ralrebex.qgs.runnable.SpecifyColumnRunnable;
import com.ralrebex.qgs.runnable.TagLiveStreamMoreRunnable;
import com.ralrebex.qgs.service.SysMsgService;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The home screen's loaders against the server stand-in: what they post to MainActivity's
 * handler, parsed from the answers, and the notices of the closed app.
 */
public class HomeDataTest extends AppTest {
    private final List<Message> got = new ArrayList<Message>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private JSONObject data;

    @Before
    public void setUp() {
        URLHelper.USER_ID = "home-data";
        data = server.data.get("columns");
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        activity.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Runs r on this thread and returns what it posted. */
    private Message post(Runnable r) {
        int n = got.size();
        r.run();
        waitUntil(() -> got.size() > n);
        return got.get(got.size() - 1);
    }

    private static String time(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    @Test
    public void columnsLoadAndTheStreamPagesOnBy50() throws Exception {
        Message msg = post(new RecommendColumnRunnable(activity, false));
        assertEquals(0, msg.what);
        TVColumns columns = (TVColumns) msg.obj;
        assertEquals("101,102,103,104,105", columns.columnsIds);
        assertEquals(5, columns.columns.size());
        TVColumn news = columns.columns.get(0);
        assertTrue(news.isRecommend);
        assertEquals("星空卫视", news.tvName);
        assertTrue(news.begin.endsWith(" 00:00:00") && news.begin.startsWith(columns.timeStamp.substring(0, 10)));
        List<TVColumnInfoTag> tags = news.infoItems.tags.infoList;
        assertEquals(50, tags.size());
        assertTrue(tags.get(0).playTime.compareTo(tags.get(49).playTime) >= 0);
        assertEquals(-1, news.groups.get(1).groupId);
        assertEquals(2, news.playDataList.get(1).getType());
        assertEquals("60", news.votes.voteList.get(0).optionList.get(0).rate);

        // "More" takes the next 50, all older than the last tag held.
        activity.mAdapter = new MainAdapter(activity, columns);
        msg = post(new TagLiveStreamMoreRunnable(activity, columns));
        assertEquals(34, msg.what);
        TVColumn more = (TVColumn) msg.obj;
        assertEquals("101", more.id);
        assertEquals(50, more.infoItems.tags.infoList.size());
        assertTrue(more.infoItems.tags.infoList.get(0).playTime.compareTo(tags.get(49).playTime) < 0);

        msg = post(new SpecifyColumnRunnable(activity, false, null, "106", "1", "-1"));
        assertEquals(13, msg.what);
        assertEquals("106", ((TVColumn) msg.obj).id);
        assertFalse(((TVColumn) msg.obj).isRecommend);
        assertEquals(42, post(new SpecifyColumnRunnable(activity, false, null, "999", "1", "-1")).what);

        JSONArray recommend = data.getJSONArray("recommend");
        data.put("recommend", new JSONArray());
        try {
            assertEquals(46, post(new RecommendColumnRunnable(activity, false)).what);
        } finally {
            data.put("recommend", recommend);
        }
    }

    @Test
    public void daemonsPollTheShownColumnAndAnInterruptPollsAtOnce() throws Exception {
        TVColumns columns = (TVColumns) post(new RecommendColumnRunnable(activity, false)).obj;
        activity.mAdapter = new MainAdapter(activity, columns);

        // Live stream: what came since the columns' timeStamp (one template tag a minute).
        columns.timeStamp = time(System.currentTimeMillis() - 150000, "yyyy-MM-dd HH:mm:ss");
        Message msg = post(new DaemonLiveStreamRunnable(activity, columns)::loadServer);
        assertEquals(10, msg.what);
        TVColumn live = (TVColumn) msg.obj;
        assertEquals("101", live.id);
        assertTrue(live.infoItems.tags.infoList.size() >= 2);
        for (TVColumnInfoTag t : live.infoItems.tags.infoList) {
            assertTrue(t.playTime.compareTo(columns.timeStamp) > 0);
        }
        assertEquals(1, live.votes.voteList.size());

        // Status: the first poll at once, then every sysMsgIntervalTime unless interrupted.
        ((RalreBexApplication) activity.getApplication()).sysMsgIntervalTime = 60000;
        ((RalreBexApplication) activity.getApplication()).account.noticeId = "1";
        Thread daemon = new Thread(new DaemonMsgRunnable(activity, columns));
        daemon.start();
        JSONObject message = new JSONObject().put("noticeId", "99").put("content", "新消息").put("actionType", 1)
                .put("actionId", "102").put("apiDomain", "");
        try {
            waitUntil(() -> got.size() == 3);
            SysMessages first = (SysMessages) got.get(2).obj;
            assertEquals(16, got.get(2).what);
            assertEquals("101,102,103,104,105", first.recommendTVIds);
            assertEquals("1", first.columnActivityId);
            assertEquals(2, first.columnActivityStatus);
            assertEquals(0, first.messageList.size());
            Thread.sleep(1100);
            message.put("time", time(System.currentTimeMillis(), "HH:mm:ss"));
            data.getJSONArray("messages").put(message);
            daemon.interrupt();
            waitUntil(() -> got.size() == 4);
            SysMessages second = (SysMessages) got.get(3).obj;
            assertEquals(1, second.messageList.size());
            assertEquals("新消息", second.messageList.get(0).content);
            assertEquals(Integer.parseInt(first.count) + 1, Integer.parseInt(second.count));
        } finally {
            JSONArray messages = data.getJSONArray("messages");
            messages.remove(messages.length() - 1);
            controller.destroy();
            daemon.interrupt();
            daemon.join();
            controller = Robolectric.buildActivity(MainActivity.class);
        }
    }

    @Test
    public void outOfAppNoticesComeOnceWithTheirInterval() throws Exception {
        PreferenceUtil.getInstance(activity).putString("key_msg_latest", "1");
        SysOutMessages notices = SysOutMessages.json2SysOutMessages(null,
                new JSONObject(SysMsgService.getService().getOutNotices(activity)).getJSONObject("Response"));
        assertEquals(600, notices.noticeTime);
        assertEquals("1", notices.messageList.get(notices.messageList.size() - 1).actionId);
        assertEquals(2, notices.messageList.get(notices.messageList.size() - 1).act);
        assertEquals("home-data", notices.messageList.get(0).userId);
        notices = SysOutMessages.json2SysOutMessages(null,
                new JSONObject(SysMsgService.getService().getOutNotices(activity)).getJSONObject("Response"));
        assertEquals(0, notices.messageList.size());
    }
}
