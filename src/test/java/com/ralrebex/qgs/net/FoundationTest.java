package com.ralrebex.qgs.net;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrebex.qgs.AppTest;
import com.ralrebex.qgs.adapter.PagedAdapter;
import com.ralrebex.qgs.model.Parameter;
import com.ralrebex.qgs.util.URLHelper;
import com.ralrebex.qgs.widget.PagedView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** HttpClient and URLHelper's common parameters against the server stand-in; PagedView paging. */
public class FoundationTest extends AppTest {

    @Test
    public void requestsCarryParametersToTheServer() throws Exception {
        server.register("foundationEcho", r -> new JSONObject().put("method", r.method).put("q", r.param("q"))
                .put("user_id", r.param("user_id")).put("signflag", r.param("signflag"))
                .put("file", r.file == null ? -1 : r.file.length));
        server.register("foundationFail", r -> { throw new Exception("refused"); });
        Context context = RuntimeEnvironment.getApplication();
        URLHelper.USER_ID = "u42";

        List<Parameter> params = new ArrayList<Parameter>();
        params.add(param("Action", "foundationEcho"));
        params.add(param("q", "电视 & 节目"));
        params.add(param("empty", null));
        String query = URLHelper.getParamsString(context, params, true);
        assertFalse(query.startsWith("?"));
        String sign = null;
        for (Parameter p : params) {
            if ("signflag".equals(p.getName())) sign = p.getValue();
        }
        assertNotNull("signflag added to the caller's list", sign);

        JSONObject get = new JSONObject(new HttpClient().httpGet(URLHelper.HOST_ADMIN, query)).getJSONObject("Response");
        assertEquals("GET", get.getString("method"));
        assertEquals("电视 & 节目", get.getString("q"));
        assertEquals("u42", get.getString("user_id"));
        assertEquals(sign, get.getString("signflag"));

        JSONObject post = new JSONObject(new HttpClient().httpPost(URLHelper.HOST_COLUMN, query)).getJSONObject("Response");
        assertEquals("POST", post.getString("method"));
        assertEquals("电视 & 节目", post.getString("q"));

        Map<String, String> fields = new HashMap<String, String>();
        fields.put("Action", "foundationEcho");
        fields.put("q", "录音");
        JSONObject upload = new JSONObject(new HttpClient().requestPost(URLHelper.HOST_EPG_IDENTIFY, fields,
                new byte[] { 'R', 'I', 'F', 'F', 0, (byte) 0xff })).getJSONObject("Response");
        assertEquals("录音", upload.getString("q"));
        assertEquals(6, upload.getInt("file"));

        fields.put("Action", "foundationFail");
        assertNull(new HttpClient().requestPost(URLHelper.HOST_EPG_IDENTIFY, fields, new byte[1]));
        try {
            new HttpClient().httpGet(URLHelper.HOST_ADMIN, "Action=foundationFail");
            fail("a failed request throws");
        } catch (Exception expected) {
        }
    }

    @Test
    public void pagedViewPagesByScrollAndSwipe() {
        Context context = RuntimeEnvironment.getApplication();
        final int[] count = { 3 };
        PagedAdapter adapter = new PagedAdapter() {
            public int getCount() { return count[0]; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = new TextView(parent.getContext());
                v.setText("page " + position);
                return v;
            }
        };
        PagedView pager = new PagedView(context);
        assertNull(pager.getAdpater());
        pager.setAdapter(adapter);
        assertSame(adapter, pager.getAdpater());
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        final StringBuilder events = new StringBuilder();
        pager.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
            public void onPageChanged(PagedView v, int previous, int page) { events.append(previous + ">" + page + " "); }
            public void onStartTracking(PagedView v) { events.append("start "); }
            public void onStopTracking(PagedView v) { events.append("stop "); }
        });

        pager.scrollToPage(2);
        assertEquals(960, pager.getScrollX());
        swipe(pager, 100, 400); // finger to the right: back one page
        assertEquals("0>2 start 2>1 stop ", events.toString());

        pager.setEnable(false);
        swipe(pager, 400, 100);
        assertEquals(1, pager.getCurrentPage());

        count[0] = 1;
        adapter.notifyDataSetChanged();
        assertEquals(1, pager.getChildCount());
        assertEquals(0, pager.getCurrentPage());
    }

    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 300, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private static Parameter param(String name, String value) {
        Parameter p = new Parameter();
        p.setName(name);
        p.setValue(value);
        return p;
    }
}
