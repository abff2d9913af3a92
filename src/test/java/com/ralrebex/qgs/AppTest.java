package com.ralrebex.qgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.qgs.activity.MainActivity;
import com.ralrebex.qgs.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The base of the app's tests: the server stand-in runs, and the app's hosts point at it. What a test
 * changes in the server's data (users too) is put back after it, as is a home screen it started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;
    private final Map<String, JSONObject> saved = new HashMap<String, JSONObject>();
    /** columns.json; the record of the user who has not signed in. */
    protected JSONObject data, user;
    protected ActivityController<MainActivity> controller;
    protected MainActivity a;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @Before
    public void keepServerData() throws Exception {
        synchronized (server) {
            for (Map.Entry<String, JSONObject> e : server.data.entrySet()) {
                saved.put(e.getKey(), new JSONObject(e.getValue().toString()));
            }
        }
        data = server.data.get("columns");
        user = server.user(null);
    }

    /** The settings singleton would hand this test's settings to the next test's new application. */
    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            a.wakeUp();
        }
        synchronized (server) {
            for (Map.Entry<String, JSONObject> e : saved.entrySet()) {
                restore(e.getValue(), server.data.get(e.getKey()));
            }
        }
        java.lang.reflect.Field f = PreferenceUtil.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the server. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the home screen and waits until it shows its columns. */
    protected void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        a = controller.get();
        waitUntil(() -> a.mAdapter.getCount() >= 5 && a.findViewById(R.id.view_main_waiting).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the home screen's next status poll (the server's time goes by seconds). */
    protected void poll() throws Exception {
        RalreBexApplication app = (RalreBexApplication) a.getApplication();
        waitUntil(() -> app.systemTime != null);
        String before = app.systemTime;
        Thread.sleep(1100);
        a.wakeUp();
        waitUntil(() -> !before.equals(app.systemTime));
    }

    protected View page(int i) {
        return (View) a.mAdapter.getItem(i);
    }

    /** Sets a column's begin and end to now plus the minutes given. */
    protected void times(String id, int from, int to) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat(StubServer.TIME_FORMAT);
        long now = System.currentTimeMillis();
        StubServer.find(data.getJSONArray("columns"), "id", id).put("begin", f.format(new Date(now + from * 60000L)))
                .put("end", f.format(new Date(now + to * 60000L)));
    }

    /** Starts the screen the intent names, which must be type. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of the view id in root, an activity or a view. */
    protected static String text(Object root, int id) {
        return ((TextView) (root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id)))
                .getText().toString();
    }

    protected static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    protected static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Puts back what a test changed, in place: the Actions hold these objects. */
    private static void restore(Object from, Object to) throws Exception {
        if (from instanceof JSONObject) {
            JSONObject f = (JSONObject) from, t = (JSONObject) to;
            for (Iterator<String> it = t.keys(); it.hasNext();) {
                if (!f.has(it.next())) {
                    it.remove();
                }
            }
            for (Iterator<String> it = f.keys(); it.hasNext();) {
                String key = it.next();
                if (same(f.get(key), t.opt(key))) {
                    restore(f.get(key), t.get(key));
                } else {
                    t.put(key, f.get(key));
                }
            }
        } else {
            JSONArray f = (JSONArray) from, t = (JSONArray) to;
            while (t.length() > f.length()) {
                t.remove(t.length() - 1);
            }
            for (int i = 0; i < f.length(); i++) {
                if (i < t.length() && same(f.get(i), t.get(i))) {
                    restore(f.get(i), t.get(i));
                } else {
                    t.put(i, f.get(i));
                }
            }
        }
    }

    private static boolean same(Object a, Object b) {
        return b != null && a.getClass() == b.getClass() && (a instanceof JSONObject || a instanceof JSONArray);
    }
}
