package com.ralrebex.qgs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrebex.qgs.AppTest;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.SettingAboutActivity;
import com.ralrebex.qgs.activity.SettingActivity;
import com.ralrebex.qgs.activity.SettingAppOfferActivity;
import com.ralrebex.qgs.activity.SettingPrivacyagreementActivity;
import com.ralrebex.qgs.activity.WebViewActivity;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Every job from the settings screen's own buttons, against the server stand-in. */
public class SettingsTest extends AppTest {
    /**
     * Rebuilt before every test by open(), so clicks made in one test never carry into the next.
     */
    private SettingActivity setting;

    @Before
    public void open() {
        // Robolectric's setup() runs the activity through create, start and resume and makes it
        // visible, so its views are laid out and their listeners are attached.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private void click(int id) {
        // performClick runs the view's click listener at once on the test thread. An id missing
        // from the layout gives null here and fails with a NullPointerException.
        setting.findViewById(id).performClick();
    }

    private <T extends Activity> T next(Class<T> screen) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the next started activity, not the same one again.
        return open(screen, shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void togglesSaveWhatTheHomeScreenReads() {
        PreferenceUtil prefs = PreferenceUtil.getInstance(setting);
        boolean notify = ((CheckBox) setting.findViewById(R.id.checkbox_setting_notify)).isChecked();
        boolean sound = ((CheckBox) setting.findViewById(R.id.checkbox_setting_sound)).isChecked();
        click(R.id.checkbox_setting_notify);
        click(R.id.checkbox_setting_sound);
        // Each expected value is the negation of the state read before the click, so the test
        // holds whichever way the boxes start out.
        assertEquals(!notify, prefs.getBoolean("key_notify_check", notify));
        assertEquals(!sound, prefs.getBoolean("key_sound_check", sound));
    }

    @Test
    public void offersShowAfterRetryAndOpenWithTracking() throws Exception {
        JSONObject data = server.data.get("settings");
        // The offers are taken out before the offer screen opens, so its first load fails and
        // shows the error view. The removed array is kept so it can be put back and compared.
        JSONArray offers = (JSONArray) data.remove("offers");
        click(R.id.setting_offer);
        SettingAppOfferActivity screen = next(SettingAppOfferActivity.class);
        View error = screen.findViewById(R.id.view_setting_offer_error_info);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // The offers go back in before the error view is clicked, so the retry that click starts
        // finds them.
        data.put("offers", offers);
        error.performClick();
        ListView list = screen.findViewById(R.id.setting_offer_list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.view_setting_offer_waiting).getVisibility());
        assertEquals(offers.length(), list.getAdapter().getCount());
        // A fresh row is built for position 1, which needs at least two offers in the seed data.
        View row = list.getAdapter().getView(1, null, list);
        JSONObject offer = offers.getJSONObject(1);
        assertEquals(offer.getString("name"), text(row, R.id.offer_item_name));
        assertEquals(offer.getString("description"), text(row, R.id.offer_item_desc));
        list.performItemClick(row, 1, 1);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("intent_url");
        // The url doubles as the failure message. The tracking fields must follow the offer's own
        // address, joined with '&'.
        assertTrue(url, url.startsWith(offer.getString("appstore_url") + "&APIVersion="));
        assertTrue(url, url.contains("&user_id="));
    }

    @Test
    public void aboutShowsTheVersion() {
        click(R.id.setting_about);
        SettingAboutActivity about = next(SettingAboutActivity.class);
        String text = text(about, R.id.setting_about_tips2);
        assertTrue(text, text.contains(Constants.APP_VERSION));
        about.findViewById(R.id.setting_about_back).performClick();
        // finish() only marks the activity as finishing under Robolectric, so isFinishing is the
        // check that the back button closed it.
        assertTrue(about.isFinishing());
    }

    @Test
    public void shareShowsTheAppTextAndHandsItOn() {
        click(R.id.setting_share);
        // The latest dialog Robolectric saw shown, which the share click must have opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        String body = setting.getString(R.string.share_content);
        assertEquals(body, ((EditText) dialog.findViewById(R.id.edit_input)).getText().toString());
        dialog.findViewById(R.id.btn_share).performClick();
        // The started intent carries the send intent under EXTRA_INTENT, as a chooser intent does,
        // so the text is read from the wrapped intent.
        Intent send = shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(body, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheMarketElseItsWebPage() {
        click(R.id.setting_comment);
        // By default Robolectric lets startActivity succeed for any intent, so the market address
        // is started even though no market app is installed.
        assertEquals("market://details?id=com.ralrebex.qgs", shadowOf(setting).getNextStartedActivity().getDataString());
        // No market app: only a browser resolves the web page.
        shadowOf(setting.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.ralrebex.qgs"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The browser is registered for this exact action and address, so only the web intent
        // resolves.
        shadowOf(setting.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(R.id.setting_comment);
        assertEquals(web.getData(), shadowOf(setting).getNextStartedActivity().getData());
    }

    @Test
    public void feedbackNeedsTextThenIsSentKeptAndClosed() throws Exception {
        click(R.id.setting_feedback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.feedback_btnright).performClick();
        assertEquals(setting.getString(R.string.ralrebex_input_none),
                toast());
        assertTrue(dialog.isShowing());
        // The '&' and the Chinese characters must come back unchanged in the kept record, so the
        // request has to encode them. nanoTime makes the text unique, so an older entry can't
        // match it.
        String text = "希望能回看节目 & 直播 " + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.feedback_edittext)).setText(text);
        dialog.findViewById(R.id.feedback_btnright).performClick();
        // The dialog closes only after the send completes, so the test waits before reading the
        // server data.
        waitUntil(() -> !dialog.isShowing());
        JSONArray kept = server.data.get("settings").getJSONArray("feedbacks");
        // The newest feedback is expected at the end of the kept array.
        assertEquals(text, kept.getJSONObject(kept.length() - 1).getString("content"));
    }

    @Test
    public void privacyShowsTheAgreementAndBackCloses() {
        click(R.id.setting_privacy);
        SettingPrivacyagreementActivity privacy = next(SettingPrivacyagreementActivity.class);
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT collects views whose text contains the given
        // text, ignoring case. Exactly one must show the agreement.
        privacy.getWindow().getDecorView().findViewsWithText(found,
                privacy.getText(R.string.ralrebex_privacy_agreement), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        privacy.findViewById(R.id.ImageButton01).performClick();
        assertTrue(privacy.isFinishing());
    }
}
