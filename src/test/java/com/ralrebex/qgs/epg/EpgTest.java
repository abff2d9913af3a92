/*
 * Tests the programme guides and identification by sound against StubServer. The guide tests
 * extend the server's channels or columns, open EPGSingleActivity or EPGActivity, and check the
 * result code and the column each one hands back to MainActivity. The identification tests feed a
 * generated tone or silence to the shadow recorder through hear. identify then runs
 * EPGIdentifyActivity until it finishes itself, and the test follows its next intent into the
 * results or advert screens. quiet clears the audio source after every test.
 */
package com.ralrebex.qgs.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralrebex.qgs.AppTest;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.AdWebActivity;
import com.ralrebex.qgs.activity.EPGActivity;
import com.ralrebex.qgs.activity.EPGIdentifyActivity;
import com.ralrebex.qgs.activity.EPGResultsActivity;
import com.ralrebex.qgs.activity.EPGSingleActivity;
import com.ralrebex.qgs.activity.MainActivity;
import com.ralrebex.qgs.activity.WebViewLoginActivity;
import com.ralrebex.qgs.model.AdvMessage;
import com.ralrebex.qgs.model.EPGIdentify;
import com.ralrebex.qgs.model.IntentEPG;
import com.ralrebex.qgs.model.TVColumn;
import com.ralrebex.qgs.net.HttpClient;
import com.ralrebex.qgs.record.WAVEManager;
import com.ralrebex.qgs.util.URLHelper;
import com.ralrebex.qgs.widget.PagedView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import stubserver.StubServer;

/** The programme guides, identification by sound, its results and its advert page. */
public class EpgTest extends AppTest {

    @After
    public void quiet() {
        // Without clearing, a source set by hear would keep feeding the next test's recorder.
        ShadowAudioRecord.clearSource();
    }

    /** The home screen, once it shows its first column. */
    private static ActivityController<MainActivity> home() {
        // setup runs the whole start-up lifecycle; the wait after it covers the home screen's
        // first load from the server.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> text(home.get(), R.id.textview_main_column_name).length() > 0);
        return home;
    }

    @Test
    public void guideByChannelSendsTheTappedColumnToTheHomeScreen() throws Exception {
        // 13 channels, more than a screenful: 12 has 午夜影院 on all day, 4 to 11 and 13 nothing.
        JSONArray channels = data.getJSONArray("channels");
        // Ten copies of the first channel, with ids 4 to 13, make the list too long to fit on one
        // screen.
        for (int i = 4; i <= 13; i++) {
            channels.put(new JSONObject(channels.getJSONObject(0).toString()).put("id", "" + i));
        }
        // Column 120 is a copy of 106 moved to channel 12, with a new name and a begin time of
        // midnight.
        data.getJSONArray("columns").put(new JSONObject(StubServer.find(data.getJSONArray("columns"), "id", "106").toString())
                .put("id", "120").put("tvId", "12").put("name", "午夜影院").put("begin", "00:00:00"));
        MainActivity main = home().get();
        main.findViewById(R.id.imageview_main_more).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The more button starts the single-channel guide for a result, under request code 1006.
        assertEquals(1006, started.requestCode);
        EPGSingleActivity guide = open(EPGSingleActivity.class, started.intent);
        ListView list = guide.findViewById(R.id.listview_epg_single);
        waitUntil(() -> list.getChildCount() > 0);
        // Scrolling 40 pixels at a time, with the looper idled after each step, lays out rows
        // until the list can go no further down.
        while (list.canScrollList(1)) {
            list.scrollListBy(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The rows that scrolled away show the last channels: 13 no programme, 12 its own.
        int n = list.getChildCount();
        // The last row on screen is channel 13: it has no interaction-no layout, and performClick
        // returns false because nothing listens for the click.
        View none = ((PagedView) list.getChildAt(n - 1).findViewById(R.id.pageView_epg_single_item)).getChildAt(0);
        assertNull(none.findViewById(R.id.relativelayout_pageview_item_interaction_no));
        assertFalse(none.performClick());
        // The row above it is channel 12, showing 午夜影院 in its no-interaction form.
        View page = ((PagedView) list.getChildAt(n - 2).findViewById(R.id.pageView_epg_single_item)).getChildAt(0);
        assertEquals(View.GONE, page.findViewById(R.id.relativelayout_pageview_item_interaction_yes).getVisibility());
        assertEquals("午夜影院", text(page, R.id.textview_pageview_item_name_interaction_no));
        page.performClick();
        // The tap ends the guide with result 3008, carrying the column and an IntentEPG for
        // channel 12.
        assertEquals(3008, shadowOf(guide).getResultCode());
        Intent result = shadowOf(guide).getResultIntent();
        assertEquals("120", ((TVColumn) result.getSerializableExtra("intent_name_column_info_column")).id);
        assertEquals("12", ((IntentEPG) result.getSerializableExtra("intent_name_epg")).tvId);
        // The result is delivered by hand; the home screen then switches to the new column.
        shadowOf(main).receiveResult(started.intent, 3008, result);
        waitUntil(() -> "午夜影院".equals(text(main, R.id.textview_main_column_name)));
    }

    @Test
    public void guideInThreePagesShowsWhatIsOnNextAndAfter() {
        EPGActivity guide = Robolectric.buildActivity(EPGActivity.class,
                new Intent().putExtra("intent_name_system_time", "2024-05-01 20:10:00")).setup().get();
        PagedView pages = guide.findViewById(R.id.pageView_epg);
        ListView now = pages.getChildAt(0).findViewById(R.id.listview_epg_item);
        ListView next = pages.getChildAt(1).findViewById(R.id.listview_epg_item);
        // The first page, what is on now, lists three columns once it has loaded.
        waitUntil(() -> now.getAdapter().getCount() == 3);
        View row = now.getAdapter().getView(0, null, now);
        assertEquals("星空新闻直播间", text(row, R.id.textview_column_list_item_name_interaction_yes));
        assertEquals("活动进行中", text(row, R.id.textview_column_list_item_status_interaction_yes));
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            // The next page is read through its adapter's items rather than its rows, so no layout
            // is needed.
            names[i] = ((TVColumn) next.getAdapter().getItem(i)).name;
        }
        assertEquals("[欢乐大挑战, 午间剧场, 体育晨报]", java.util.Arrays.toString(names));
        // Tapping the first upcoming column ends the guide with 3008 and column 102.
        next.performItemClick(next.getAdapter().getView(0, null, next), 0, 0);
        assertEquals(3008, shadowOf(guide).getResultCode());
        assertEquals("102", ((TVColumn) shadowOf(guide).getResultIntent()
                .getSerializableExtra("intent_name_column_info_column")).id);
    }

    /**
     * The microphone hears seconds of a 440 Hz tone of amplitude level (0: silence), from a WAV,
     * at four times its speed.
     */
    private static void hear(int seconds, int level) {
        // 8000 samples per second, so 5 seconds give 40000 samples, or 80000 bytes of 16-bit
        // sound. A level of 8000 fits a short.
        short[] pcm = new short[8000 * seconds];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (level * Math.sin(2 * Math.PI * 440 * i / 8000));
        }
        byte[] body = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            // Each sample is stored little-endian, low byte first; the cast to byte keeps only the
            // low eight bits.
            body[2 * i] = (byte) pcm[i];
            body[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        byte[] wav = WAVEManager.addWAVEHead(body);
        // A one-element array, because the anonymous source must move the read position and can
        // only capture effectively final locals. Starting at 44 skips the size of a canonical PCM
        // WAV header.
        int[] at = { 44 };
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Real-time playback of 16000 bytes per second would take size/16 ms, so
                    // size/64 plays four times faster: a 3200-byte read, 0.2 s of sound, sleeps 50
                    // ms.
                    Thread.sleep(size / 64);
                } catch (InterruptedException e) {
                    // An interrupted read gives back no bytes.
                    return 0;
                }
                // n is clamped to what is left, so once the tone is used up every later read
                // returns 0 rather than -1.
                int n = Math.max(0, Math.min(size, wav.length - at[0]));
                System.arraycopy(wav, at[0], buffer, offset, n);
                at[0] += n;
                return n;
            }
        });
    }

    /** Identifies with the server's adverts set to adverts; returns the screen it opened next. */
    private static Intent identify(JSONArray adverts) throws Exception {
        // The adverts the server sends back with the identification are set before the screen
        // starts.
        JSONObject epg = server.data.get("epg");
        epg.put("adverts", adverts);
        hear(5, 8000);
        EPGIdentifyActivity screen = Robolectric.buildActivity(EPGIdentifyActivity.class).setup().get();
        // The screen finishes itself after identifying; its next started intent is the screen it
        // chose.
        waitUntil(screen::isFinishing);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void identifiedProgrammesListAndATapOpensTheColumnAtHome() throws Exception {
        // 午间剧场 is on air all day for this try, as 星空新闻直播间 always is.
        StubServer.find(data.getJSONArray("columns"), "id", "104").put("begin", "00:00:00").put("end", "23:59:59");
        Intent next = identify(new JSONArray());
        EPGIdentify found = (EPGIdentify) next.getSerializableExtra("intent_name_identify");
        int at = 0;
        // Finds the row index of 104 in the result list; if 104 is missing the loop runs past the
        // end and the test fails.
        while (!found.list.get(at).id.equals("104")) {
            at++;
        }
        assertEquals("101", found.list.get(0).id);
        EPGResultsActivity results = open(EPGResultsActivity.class, next);
        ListView list = results.findViewById(R.id.lv_epg_results);
        assertEquals(found.list.size(), list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Intent intent = shadowOf(results).getNextStartedActivity();
        AdvMessage message = (AdvMessage) intent.getSerializableExtra("intent_name_adv");
        // Advert message type 0, naming column 104, is what the results screen sends to the home
        // screen.
        assertEquals(0, message.type);
        assertEquals("104", message.columnId);
        ActivityController<MainActivity> home = home();
        // The intent is delivered to a fresh home screen as a new intent, which switches it to
        // 午间剧场.
        home.newIntent(intent);
        waitUntil(() -> "午间剧场".equals(text(home.get(), R.id.textview_main_column_name)));
    }

    @Test
    public void silenceFindsNothingAndNetworkFailuresEndAsNetworkFailure() throws Exception {
        JSONObject epg = server.data.get("epg");
        // The original proxy port is kept so that the finally block can restore it for later
        // tests.
        String port = System.getProperty("http.proxyPort");
        // A loopback socket on a free port accepts every connection and closes it at once; closing
        // the socket makes accept throw, which ends the thread.
        try (ServerSocket drop = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) {
                        drop.accept().close();
                    }
                } catch (IOException e) {
                    // closed
                }
            }).start();
            // Silence is not heard: once the wait the server asks for is over, nothing was found.
            epg.put("maxTime", "500");
            hear(12, 0);
            EPGIdentifyActivity screen = Robolectric.buildActivity(EPGIdentifyActivity.class).setup().get();
            View failure = screen.findViewById(R.id.layout_identify_failure);
            waitUntil(() -> failure.getVisibility() == View.VISIBLE);
            assertEquals(screen.getString(R.string.identify_failure_content), text(screen, R.id.tv_failure_reason));
            // Tried again with sound, the uploads reach a socket that hangs up at once.
            System.setProperty("http.proxyPort", String.valueOf(drop.getLocalPort()));
            hear(5, 8000);
            screen.findViewById(R.id.button_try_again).performClick();
            // Try again hides the failure view at once, before the new attempt ends.
            assertEquals(View.GONE, failure.getVisibility());
            waitUntil(() -> failure.getVisibility() == View.VISIBLE);
            assertEquals(screen.getString(R.string.identify_failure_network), text(screen, R.id.tv_failure_reason));
        } finally {
            // Restored even when an assertion fails, so later HTTP calls do not reach the closed
            // drop socket.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void advertPageSignsInWithTencentAndClosesToTheColumn() throws Exception {
        // 101, on all day, is the one programme on air: the others have finished.
        for (String id : new String[] { "102", "103", "104", "105", "106" }) {
            // -180 and -120 put each of these columns wholly in the past.
            times(id, -180, -120);
        }
        // A copy of the server's first advert, pointed at column 101.
        JSONObject gift = new JSONObject(server.data.get("epg").getJSONArray("adverts").getJSONObject(0).toString())
                .put("columnId", "101");
        Intent next = identify(new JSONArray().put(gift));
        // An advert in the reply makes the identify screen open AdWebActivity, flagged 2, instead
        // of the results list.
        assertEquals(2, next.getIntExtra("intent_name_adv_flag", 0));
        AdWebActivity ad = open(AdWebActivity.class, next);
        WebView web = ad.findViewById(R.id.webview_ad);
        String link = gift.getString("adv_link");
        String url = shadowOf(web).getLastLoadedUrl();
        // While signed out, the advert address carries empty weibo_binded and user_id parameters.
        assertTrue(url, url.startsWith(link + "?from=1&gift_id=301&weibo_binded=&user_id=&"));
        // The page is fetched directly to check that it offers the openauth link and the sign-in
        // prompt.
        String page = new HttpClient().httpGet(url, null);
        String auth = "ralrebex://openauth&type=2&back_url=" + link;
        assertTrue(page, page.contains(auth) && page.contains("登录后即可领取"));
        // Not signed in: Tencent signs in on its web page, whose last address the server logs in with.
        shadowOf(web).getWebViewClient().onPageFinished(web, auth);
        IntentForResult started = shadowOf(ad).getNextStartedActivityForResult();
        assertEquals(1004, started.requestCode);
        WebViewLoginActivity login = open(WebViewLoginActivity.class, started.intent);
        WebView loginWeb = login.findViewById(R.id.webview_bind_weibo);
        String authPage = new HttpClient().httpGet(shadowOf(loginWeb).getLastLoadedUrl(), null);
        // The back link is cut from the auth page's HTML: indexOf plus 6 skips the six characters
        // of href=" and the end is the quote before the link text.
        String back = authPage.substring(authPage.indexOf("href=\"") + 6, authPage.indexOf("\">授权"));
        // Following the back link completes the sign-in, and the login screen finishes with 3001.
        shadowOf(loginWeb).getWebViewClient().shouldOverrideUrlLoading(loginWeb, back);
        waitUntil(login::isFinishing);
        assertEquals(3001, shadowOf(login).getResultCode());
        String userId = URLHelper.USER_ID;
        // The signed-in user id is kept so that the later binding can be shown to keep the same
        // account.
        assertTrue(userId.length() > 0 && ad.application.account.nickName.length() > 0);
        // The result reaches the advert screen by hand; it then reloads with type=2, resultcode=0
        // and the new user id.
        shadowOf(ad).receiveResult(started.intent, 3001, null);
        url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(link + "?type=2&resultcode=0&from=1&gift_id=301&weibo_binded=2&user_id=" + userId));
        assertTrue(new HttpClient().httpGet(url, null).contains("礼品已领取"));
        // The server's record of the user now holds gift 301.
        assertTrue(server.user(userId).getJSONObject("gifts").has("301"));
        // Signed in now, Sina on the page binds to this account.
        shadowOf(web).getWebViewClient().onPageFinished(web, "ralrebex://openauth&type=1&back_url=" + link);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl().contains("type=1&resultcode=0"));
        // Binding with type 1 keeps the same user id and adds a sina entry to the user's server
        // record.
        assertTrue(userId.equals(URLHelper.USER_ID) && server.user(userId).has("sina"));
        // Close: the one programme goes home into its column with the goods.
        shadowOf(web).getWebViewClient().onPageFinished(web, "ralrebex://close");
        Intent after = shadowOf(ad).getNextStartedActivity();
        AdvMessage message = (AdvMessage) after.getSerializableExtra("intent_name_adv");
        assertEquals(2, message.type);
        assertEquals("101", message.columnId);
        assertEquals("301", message.tagGoods.goodGiftId);
    }
}
