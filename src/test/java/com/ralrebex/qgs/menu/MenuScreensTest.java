/*
 * Drives the home screen's side menu under Robolectric against a stub server. Each test logs in
 * through LoginActivity, opens a menu entry, checks the request code the home screen used, and
 * builds the target screen from that same intent. It then acts on the screen and hands the
 * screen's result back with back, so the receiving activity's result handling runs. The helpers
 * share the inherited home activity a, the stub server's per-user JSON and the app's preferences.
 * The order of calls matters: menu comes before open, and back only passes once the screen is
 * finishing. Server-side effects are read from the same JSONObject the stub server serves, so the
 * app's writes show up in it without another fetch.
 */
package com.ralrebex.qgs.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.qgs.AppTest;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.RalreBexApplication;
import com.ralrebex.qgs.activity.*;
import com.ralrebex.qgs.model.RankItem;
import com.ralrebex.qgs.model.SysMsgItem;
import com.ralrebex.qgs.net.HttpClient;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** The side menu's screens, opened from the home screen's menu, their results fed back to it. */
@Config(qualifiers = "w360dp-h640dp")
public class MenuScreensTest extends AppTest {
    private RalreBexApplication app;
    private PreferenceUtil prefs;

    @Before
    public void setUp() throws Exception {
        app = (RalreBexApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceUtil.getInstance(app);
        // The home screen is started with no intent; the notification test passes one instead.
        start(null);
    }

    @Test
    public void loginStoresTheAccountAndTheHomeReloads() throws Exception {
        String uid = login(R.id.textview_login_sina);
        JSONObject user = server.user(uid);
        // Signing in with the Sina button must leave a sina entry on the stub server's user
        // record.
        assertTrue(user.has("sina"));
        assertEquals(uid, prefs.getString("key_uid", ""));
        assertEquals(user.getString("nickname"), prefs.getString("key_nickname", ""));
        assertEquals(user.getString("nickname"), app.account.nickName);
        // Only the Sina flag is set by this login: the preference is true while the account's
        // Tencent flag stays false.
        assertTrue(prefs.getBoolean("key_is_sweibo_check", false) && !app.account.isQweibocheck);
        // The menu title is the nickname, then 的, then the app name, rebuilt from the account
        // after the home reloads.
        assertEquals(user.getString("nickname") + "的" + a.getString(R.string.app_name),
                text(a, R.id.textview_menu_item_title));
    }

    @Test
    public void accountSettingsBindEditAndLogout() throws Exception {
        // Logging in with the QQ button leaves Tencent bound and Sina unbound, which the two
        // labels below check.
        JSONObject user = server.user(login(R.id.textview_login_qq));
        IntentForResult sent = menu(R.id.textview_menu_item_setting_account);
        assertEquals(1003, sent.requestCode);
        AccountSettingActivity setting = open(AccountSettingActivity.class, sent.intent);
        assertEquals("已绑定", text(setting, R.id.account_setting_tencent_txt));
        assertEquals("未绑定", text(setting, R.id.account_setting_sina_txt));
        // Binding Sina from settings starts no result screen, so the test waits for the label
        // itself to change.
        setting.findViewById(R.id.account_setting_sina_btn).performClick();
        waitUntil(() -> "已绑定".equals(text(setting, R.id.account_setting_sina_txt)));
        assertTrue(user.has("sina") && prefs.getBoolean("key_is_sweibo_check", false));

        // QZone in its web page; its 3006 still reaches its branch after the Sina sign-in.
        setting.findViewById(R.id.account_setting_qz_btn).performClick();
        // QZone opens a web screen for result with request code 1004; authorize follows its
        // sign-in link and feeds the result back to setting.
        IntentForResult bind = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(1004, bind.requestCode);
        authorize(open(BindWeiboActivity.class, bind.intent), setting, bind);
        assertEquals("已绑定", text(setting, R.id.account_setting_qz_txt));
        assertTrue(user.has("qzone") && app.account.isQZonecheck);

        setting.findViewById(R.id.account_setting_personal).performClick();
        IntentForResult info = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(1007, info.requestCode);
        PersonalSettingActivity personal = open(PersonalSettingActivity.class, info.intent);
        // The form stays hidden until the user's data has loaded; waiting for it ensures edt_name
        // holds the server nickname before it is overwritten.
        waitUntil(() -> personal.findViewById(R.id.scrollview_personal_info).getVisibility() == View.VISIBLE);
        assertEquals(user.getString("nickname"), text(personal, R.id.edt_name));
        ((TextView) personal.findViewById(R.id.edt_name)).setText("看球的人");
        ((TextView) personal.findViewById(R.id.edt_email)).setText("fan@mail.example");
        personal.findViewById(R.id.personal_info_ok).performClick();
        waitUntil(personal::isFinishing);
        assertEquals("fan@mail.example", user.getJSONObject("info").getString("email"));
        // Returning the personal screen's result to setting is what refreshes the account id label
        // with the new nickname.
        back(setting, info, personal);
        assertEquals("看球的人", text(setting, R.id.account_setting_id));
        setting.findViewById(R.id.account_setting_back).performClick();
        // The settings result in turn makes the home rebuild its menu title from the edited
        // nickname.
        back(a, sent, setting);
        assertEquals("看球的人的" + a.getString(R.string.app_name), text(a, R.id.textview_menu_item_title));

        sent = menu(R.id.textview_menu_item_setting_account);
        AccountSettingActivity again = open(AccountSettingActivity.class, sent.intent);
        again.findViewById(R.id.account_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the confirm button's handler run before the screen is
        // checked for finishing.
        shadowOf(Looper.getMainLooper()).idle();
        back(a, sent, again);
        // The three values are joined, and the result is empty only if all three are empty. A
        // missing key_uid would yield the default x and fail, so the key must still exist and be
        // empty.
        assertEquals("", prefs.getString("key_uid", "x") + app.account.nickName + URLHelper.USER_ID);
        assertEquals(a.getString(R.string.ralrebex_register_login), text(a, R.id.textview_menu_item_setting_account));
    }

    @Test
    public void personalCenterListsFollowsAndOrdersAndJumps() throws Exception {
        // put returns the same object, so the user follows column 101 and has ordered 103 in one
        // chain.
        server.user(login(R.id.textview_login_sina)).put("attention", new JSONArray().put("101")).put("order", new JSONArray().put("103"));
        IntentForResult sent = menu(R.id.textview_menu_item_personal_center);
        assertEquals(1009, sent.requestCode);
        PersonalCenterActivity center = open(PersonalCenterActivity.class, sent.intent);
        LinearLayout list = (LinearLayout) center.findViewById(R.id.personal_center_layout);
        // The centre opens on the follows tab, which holds one row for column 101.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("星空新闻直播间", text(list.getChildAt(0), R.id.textview_personal_center_item_name_column));
        assertEquals("星空卫视", text(list.getChildAt(0), R.id.textview_personal_center_item_name_tv));
        // Switching to the orders tab replaces the single row with the ordered column.
        center.findViewById(R.id.personal_order).performClick();
        waitUntil(() -> list.getChildCount() == 1
                && "好声音之夜".equals(text(list.getChildAt(0), R.id.textview_personal_center_item_name_column)));
        // Tapping the order finishes the centre with a result. Once back delivers it, the home
        // jumps to that column and its adapter grows from the five pages the login left to six.
        list.getChildAt(0).performClick();
        back(a, sent, center);
        waitUntil(() -> a.mAdapter.getCount() == 6 && "好声音之夜".equals(text(a, R.id.textview_main_column_name)));
    }

    @Test
    public void rankListsTheUsersPlacesPageByPage() throws Exception {
        JSONObject mine = new JSONObject();
        // Eleven activities r0 to r10 are appended, each with one question whose answer 1 scores
        // 5. The user answers 1 to each, so every row should show rank 1 and score 5.
        JSONArray all = server.data.get("activities").getJSONArray("activities");
        for (int i = 0; i < 11; i++) {
            all.put(new JSONObject().put("id", "r" + i).put("name", "竞猜" + i).put("questions",
                    new JSONArray().put(new JSONObject().put("answer", "1").put("score", 5))));
            mine.put("r" + i, answers("1"));
        }
        server.user(login(R.id.textview_login_sina)).put("activities", mine);
        RankActivity rank = open(RankActivity.class, menu(R.id.textview_menu_item_rank).intent);
        ListView list = (ListView) rank.findViewById(R.id.listView_rank_main);
        // A footer means further pages remain, so the first page does not yet hold all eleven
        // entries.
        waitUntil(() -> list.getFooterViewsCount() == 1);
        RankItem first = (RankItem) list.getItemAtPosition(0);
        assertEquals("竞猜0 1 5", first.name + " " + first.rank + " " + first.score);
        // Clicking position 10 fetches the next page; afterwards all eleven entries are listed and
        // the footer is gone.
        list.performItemClick(null, 10, 0);
        waitUntil(() -> list.getCount() == 11 && list.getFooterViewsCount() == 0);
        assertEquals("竞猜10", ((RankItem) list.getItemAtPosition(10)).name);
    }

    @Test
    public void favouritesDeleteInABatchAndTellTheHome() throws Exception {
        // The goods group comes up now, at the head of the stream.
        StubServer.find(data.getJSONArray("columns"), "id", "101").getJSONArray("groups").getJSONObject(0)
                .put("playTime", new SimpleDateFormat(StubServer.TIME_FORMAT).format(new Date(System.currentTimeMillis() - 1000)));
        // Logging in reloads the home, so the group's new playTime is in effect when page 0 is
        // built.
        JSONObject user = server.user(login(R.id.textview_login_sina));
        // A live tag and a goods cover become favourites on the page, then are removed in My Favourites.
        View page = (View) a.mAdapter.getItem(0);
        ImageView tag = (ImageView) page.findViewById(R.id.imageview_column_live_image_favorite);
        ImageView goods = (ImageView) page.findViewById(R.id.imageview_group_goods_favorite);
        tag.performClick();
        goods.performClick();
        // The wait covers both icons turning to the yes drawable and the server's favourite array
        // reaching two entries.
        waitUntil(() -> res(tag) == R.drawable.bt_column_fav_yes && res(goods) == R.drawable.bt_column_fav_yes
                && user.optJSONArray("favourite").length() == 2);
        MyFavoriteActivity fav = open(MyFavoriteActivity.class, menu(R.id.textview_menu_item_my_favorite).intent);
        ViewGroup left = (ViewGroup) fav.findViewById(R.id.linearlayout_my_fav_left);
        ViewGroup right = (ViewGroup) fav.findViewById(R.id.linearlayout_my_fav_right);
        // My Favourites lays its items out in two columns; with two favourites each column holds
        // one.
        waitUntil(() -> left.getChildCount() == 1 && right.getChildCount() == 1);
        ((ViewGroup) left.getChildAt(0)).getChildAt(2).performClick();
        ((ViewGroup) right.getChildAt(0)).getChildAt(2).performClick();
        // The test waits on the server only after back is pressed, and the deletions must have
        // arrived by then.
        fav.findViewById(R.id.imageview_my_fav_back).performClick();
        waitUntil(() -> user.optJSONArray("favourite").length() == 0);
        // back is never called here, yet the home page's icons must still revert to the no
        // drawable.
        waitUntil(() -> res(tag) == R.drawable.bt_column_fav_no && res(goods) == R.drawable.bt_column_fav_no);
    }

    @Test
    public void systemMessageOfAnActivityJumpsToItsColumn() throws Exception {
        TextView badge = (TextView) a.findViewById(R.id.textview_main_notice_count);
        // The badge shows once the home's poll finds unread messages.
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        IntentForResult sent = menu(R.id.textview_menu_item_message);
        assertEquals(1002, sent.requestCode);
        SystemMessageActivity messages = open(SystemMessageActivity.class, sent.intent);
        ListView list = (ListView) messages.findViewById(R.id.listview_sys_message);
        waitUntil(() -> list.getCount() >= 2);
        for (int i = 0; i < list.getCount(); i++) {
            // The first message whose actionType is 2 is clicked; the loop stops there so only one
            // click is made.
            if (((SysMsgItem) list.getItemAtPosition(i)).actionType == 2) {
                list.performItemClick(null, i, 0);
                break;
            }
        }
        // That click sets result code 3003, which the home reads once back delivers it.
        assertEquals(3003, shadowOf(messages).getResultCode());
        back(a, sent, messages);
        waitUntil(() -> a.mAdapter.getCount() == 6 && "星空新闻直播间".equals(text(a, R.id.textview_main_column_name)));
        // The messages were read: the next poll leaves the badge hidden.
        poll();
        assertNotEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void scoreBadgeShowsNewPointsAndOpensTheUsersScorePage() throws Exception {
        // A QQ user who holds points that the score page has not shown yet: the next home screen's menu tells.
        server.user("9003").put("nickname", "积分达人").put("qq", "qq-openid-8848").put("activities",
                new JSONObject().put("1", answers("2")));
        String uid = login(R.id.textview_login_qq);
        // The QQ sign-in lands on the prepared user 9003, so the answer it holds for activity 1
        // counts as its own points.
        assertEquals("9003", uid);
        // The home is torn down and started again so the menu is built fresh for the logged-in
        // user.
        controller.pause().stop().destroy();
        a.wakeUp();
        start(null);
        a.findViewById(R.id.imageview_main_menu).performClick();
        View badge = a.findViewById(R.id.textview_menu_sys_score_new);
        assertEquals(View.VISIBLE, badge.getVisibility());
        a.findViewById(R.id.textview_menu_item_score).performClick();
        // Tapping the score entry hides its badge, using INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("intent_url");
        // The page URL is the stored user_score_path, then user_id as the first query parameter,
        // then further parameters after the ampersand.
        assertTrue(url.startsWith(prefs.getString("user_score_path", "") + "?user_id=" + uid + "&"));
    }

    /** Logs in from the menu with Sina or, in its web page, Tencent Weibo; returns the user id. */
    private String login(int button) throws Exception {
        IntentForResult sent = menu(R.id.textview_menu_item_setting_account);
        // With nobody logged in, the account entry starts LoginActivity with request code 1001 and
        // wei_login set to 1.
        assertEquals(1001, sent.requestCode);
        assertEquals(1, sent.intent.getIntExtra("wei_login", 0));
        LoginActivity login = open(LoginActivity.class, sent.intent);
        login.findViewById(button).performClick();
        // Only the QQ button opens a web login for result; the Sina button completes on its own.
        if (button == R.id.textview_login_qq) {
            IntentForResult qq = shadowOf(login).getNextStartedActivityForResult();
            authorize(open(WebViewLoginActivity.class, qq.intent), login, qq);
        }
        waitUntil(login::isFinishing);
        back(a, sent, login);
        // The login result makes the home reload: five pages and the waiting view hidden.
        waitUntil(() -> a.mAdapter.getCount() == 5 && a.findViewById(R.id.view_main_waiting).getVisibility() == View.GONE);
        // Once logged in, the user id is read from URLHelper.USER_ID.
        return URLHelper.USER_ID;
    }

    private IntentForResult menu(int item) {
        a.findViewById(R.id.imageview_main_menu).performClick();
        a.findViewById(item).performClick();
        // This returns null if the item starts no screen for result, and the caller's request-code
        // check then fails.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The screen has finished: its result goes to the activity that sent it. */
    private static void back(Activity to, IntentForResult sent, Activity screen) {
        // A result is only valid from a screen that has called finish.
        assertTrue(screen.isFinishing());
        // receiveResult calls the receiver's result handler with the original intent, so its
        // request code is matched.
        shadowOf(to).receiveResult(sent.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Follows the link of the sign-in page the web screen loaded; its result goes to from. */
    private static void authorize(Activity web, Activity from, IntentForResult sent) throws Exception {
        WebView view = (WebView) web.findViewById(R.id.webview_bind_weibo);
        // The page the web view last loaded is fetched again over HTTP, and the first href in it
        // is taken as the sign-in link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new HttpClient().httpGet(shadowOf(view).getLastLoadedUrl(), null));
        assertTrue(link.find());
        // The link goes straight to the screen's WebViewClient, as if the page had navigated
        // there, which should make the screen finish.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
        waitUntil(web::isFinishing);
        back(from, sent, web);
    }

    private static JSONObject answers(String... options) throws Exception {
        JSONObject answers = new JSONObject();
        for (int i = 0; i < options.length; i++) {
            // Question keys count from 1, so answers("2") gives {"answers":{"1":"2"}}.
            answers.put(String.valueOf(i + 1), options[i]);
        }
        return new JSONObject().put("answers", answers);
    }
}
