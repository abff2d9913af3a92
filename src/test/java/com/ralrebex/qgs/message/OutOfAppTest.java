/*
 * Checks the app's work outside the foreground. The boot broadcast schedules AlarmService; the
 * service reads messages from the stub server, posts one notification and sets the next alarm; the
 * application's waiter thread dims the screen and slows polling. assertAlarm reads the earliest
 * alarm held by Robolectric's AlarmManager shadow, so each check sees whatever the step before
 * left. One NotificationManager and AlarmManager serve all steps of a test, so earlier notices and
 * alarms are cancelled before the later checks.
 */
package com.ralrebex.qgs.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ralrebex.qgs.AppTest;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.RalreBexApplication;
import com.ralrebex.qgs.activity.MainActivity;
import com.ralrebex.qgs.activity.SettingActivity;
import com.ralrebex.qgs.model.SysMessage;
import com.ralrebex.qgs.service.AlarmService;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** Out-of-app notices, dimming, and the services' own calls. AlarmService is never destroyed here. */
public class OutOfAppTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The next alarm is due after delay ms (taken at before) and starts AlarmService. */
    private void assertAlarm(long before, long delay) {
        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The trigger time was set somewhere between before and now, so it must lie within delay
        // of that window. With before at 1000 and delay 15000, it is at least 16000.
        assertTrue(alarm.triggerAtTime >= before + delay && alarm.triggerAtTime <= System.currentTimeMillis() + delay);
        // The alarm's PendingIntent must start AlarmService itself.
        assertEquals(AlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootSetsTheAlarmForTheServiceFifteenSecondsOn() {
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the boot receiver, which sets the alarm 15000 ms ahead.
        shadowOf(Looper.getMainLooper()).idle();
        assertAlarm(before, 15000);
    }

    private void runService() throws Exception {
        server.user(URLHelper.USER_ID).remove("outNoticeTime");
        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        // The service is only created; the test then waits until it stops itself, which marks the
        // end of its run.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void serviceNotifiesTheFirstNoticeThenSetsTheNextAlarm() throws Exception {
        PreferenceUtil.getInstance(app).putString("key_msg_latest", "");
        long before = System.currentTimeMillis();
        runService();
        // The newest message sent by now comes first.
        JSONObject data = server.data.get("columns"), first = null;
        JSONArray all = data.getJSONArray("messages");
        // Message times are compared as strings by their last eight characters against the clock
        // part of now. The latest one not after now, such as 09:30:00 against 10:00:00, is the
        // expected notice.
        String now = StubServer.now().substring(11), latest = "";
        for (int i = 0; i < all.length(); i++) {
            String time = all.getJSONObject(i).getString("time"); // time of day, or with today's date
            time = time.substring(time.length() - 8);
            if (time.compareTo(now) <= 0 && time.compareTo(latest) > 0) {
                first = all.getJSONObject(i);
                latest = time;
            }
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notice is posted under the resource id of remote_service_started.
        Notification n = shadowOf(nm).getNotification(R.string.remote_service_started);
        String name = app.getString(R.string.app_name);
        assertEquals(name, n.tickerText.toString());
        assertEquals(name, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(first.getString("content"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Masks are used so the check passes whatever other flags or defaults are set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);
        // The notice's channel must have been created.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        SysMessage message = (SysMessage) open.getSerializableExtra("key");
        assertEquals(first.getString("actionId"), message.actionId);
        assertEquals(first.getInt("actionType"), message.actionType);
        // The next alarm is set noticeTime seconds later, in milliseconds.
        assertAlarm(before, data.getLong("noticeTime") * 1000);

        // A notice of action type 4 is not shown.
        nm.cancelAll();
        // first is the stub server's own object, so changing its type changes what the next run
        // fetches.
        first.put("actionType", 4);
        runService();
        assertEquals(0, shadowOf(nm).size());

        // With notices turned off in the settings, none is shown and the service is not set again.
        first.put("actionType", 1);
        PreferenceUtil.getInstance(app).putBoolean("key_notify_check", false);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // The pending alarm is cancelled first, so the null check below proves the service did not
        // set a new one.
        am.cancel(shadowOf(am).peekNextScheduledAlarm().operation);
        runService();
        assertEquals(0, shadowOf(nm).size());
        assertNull(shadowOf(am).peekNextScheduledAlarm());

        // The tap on the notice opens the home screen, and the notice counts as read.
        start(open);
        poll();
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.textview_main_notice_count).getVisibility());
    }

    @Test
    public void dimsOnlyAfterAMinuteWithoutTouchAndATouchBrightens() throws Exception {
        // setup takes the settings screen through the full start of its lifecycle.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RalreBexApplication application = screen.application;
        Thread.sleep(5500); // one full poll of the waiter since the start
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RalreBexApplication.SCREEN_LIGHT, application.screenMode);

        // A minute without touch: the waiter's last touch is moved back rather than waited out.
        Field field = RalreBexApplication.class.getDeclaredField("waiter");
        field.setAccessible(true);
        Thread waiter = (Thread) field.get(application);
        field = waiter.getClass().getDeclaredField("lastUsed");
        field.setAccessible(true);
        // lastUsed is set 61 seconds back, and the interrupt cuts short whatever wait the waiter
        // is in, so it checks again at once.
        field.setLong(waiter, System.currentTimeMillis() - 61000);
        waiter.interrupt();
        // Dim mode sets the window brightness to 10/255 and both poll intervals to 60000 ms.
        waitUntil(() -> screen.getWindow().getAttributes().screenBrightness == 10f / 255);
        assertEquals(RalreBexApplication.SCREEN_DARK, application.screenMode);
        assertEquals(60000, application.sysMsgIntervalTime);
        assertEquals(60000, application.liveStreamIntervalTime);

        // A single ACTION_DOWN sent through dispatchTouchEvent restores full brightness and the
        // 5000 and 10000 ms intervals.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, screen.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(RalreBexApplication.SCREEN_LIGHT, application.screenMode);
        assertEquals(5000, application.sysMsgIntervalTime);
        assertEquals(10000, application.liveStreamIntervalTime);
    }
}
