package com.ralrebex.qgs.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.qgs.AppTest;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.ActionActivity;
import com.ralrebex.qgs.activity.ActionRuleActivity;
import com.ralrebex.qgs.model.ActionNeededData;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.URLHelper;
import com.ralrebex.qgs.widget.ShareDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The interactive activity screen, opened as the home screen opens it, and its rule page. */
public class ActionActivityTest extends AppTest {
    private ActionActivity screen;

    /** Opens activity id as user, as MainActivity does (request 1010, data_sent_by_intent). */
    private ActionActivity open(String user, String id) {
        URLHelper.USER_ID = user;
        ActionNeededData data = new ActionNeededData();
        data.mActionId = id;
        data.mActionHostUrl = "http://act.example";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActionActivity.class);
        i.putExtra("data_sent_by_intent", data);
        screen = Robolectric.buildActivity(ActionActivity.class, i).setup().get();
        waitUntil(() -> screen.findViewById(R.id.view_action_waiting).getVisibility() == View.GONE);
        return screen;
    }

    private String text(int id) {
        return text(screen, id);
    }

    /** The ranking's rows as "name:score", as they show. */
    private List<String> rows() {
        ListView list = (ListView) screen.findViewById(R.id.listView_current_rank);
        List<String> rows = new ArrayList<String>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.top_name) + ":" + text(row, R.id.top_total));
        }
        return rows;
    }

    private JSONObject answers(String user, String id) throws Exception {
        return server.user(user).getJSONObject("activities").getJSONObject(id).getJSONObject("answers");
    }

    @Test
    public void answersStepsAndReturns3012() throws Exception {
        open("8101", "1");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(b -> Constants.OPEN_ACTION_ACTIVITY.equals(b.getAction())));
        assertEquals("今晚节目的主持人共有几位？", text(R.id.title_text));
        assertEquals("两位", text(R.id.option_2));
        assertNull(screen.findViewById(R.id.option_4));

        screen.findViewById(R.id.option_2).performClick();
        waitUntil(() -> screen.findViewById(R.id.result_text) != null);
        assertEquals(screen.getString(R.string.action_answer_correct), text(R.id.result_text));
        assertEquals("总分：10", text(R.id.score_total));
        assertEquals("2", answers("8101", "1").getString("1"));

        // On to step 2 (four options); a wrong answer scores nothing.
        screen.findViewById(R.id.result_layout).performClick();
        waitUntil(() -> screen.findViewById(R.id.option_4) != null);
        screen.findViewById(R.id.option_1).performClick();
        waitUntil(() -> screen.findViewById(R.id.result_text) != null);
        assertEquals(screen.getString(R.string.action_answer_error), text(R.id.result_text));
        assertEquals("总分：10", text(R.id.score_total));

        // Nothing left to answer: the score.
        screen.findViewById(R.id.result_layout).performClick();
        waitUntil(() -> screen.findViewById(R.id.textview_action_default_score) != null);
        assertEquals("本次活动得分：10", text(R.id.textview_action_default_score));

        screen.findViewById(R.id.activity_ib_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY, shadowOf(screen).getResultCode());
    }

    @Test
    public void ranksTheActivityAndTheItem() throws Exception {
        // Activity 2 (item 100) has not started; once going on, another user guesses right and
        // this one picks from the list and misses.
        open("8201", "2");
        assertEquals("互动活动尚未开始", text(R.id.textview_action_default_score));
        StubServer.find(data.getJSONArray("activities"), "id", "2").put("status", 2);
        server.user("8202").put("activities", new JSONObject().put("2",
                new JSONObject().put("answers", new JSONObject().put("1", "7"))));
        open("8201", "2");
        ListView options = (ListView) screen.findViewById(R.id.options_list);
        assertEquals(10, options.getAdapter().getCount());
        options.performItemClick(null, 2, 2);
        waitUntil(() -> screen.findViewById(R.id.result_text) != null);
        assertEquals("3", answers("8201", "2").getString("1"));
        screen.findViewById(R.id.activity_ib_rank).performClick();
        waitUntil(() -> screen.findViewById(R.id.listView_current_rank) != null);
        assertTrue(text(R.id.current_rank).matches("我的排名：第[2-9]名  得分：0"));
        assertTrue(rows().contains("用户8202:30"));
        // Back leaves the ranking for the result.
        screen.onBackPressed();
        assertNotNull(screen.findViewById(R.id.result_text));

        // Activity 1 has no item: its own ranking.
        server.user("8203").put("activities", new JSONObject().put("1",
                new JSONObject().put("answers", new JSONObject().put("1", "2").put("2", "4"))));
        open("8201", "1");
        screen.findViewById(R.id.activity_ib_rank).performClick();
        waitUntil(() -> screen.findViewById(R.id.current_rank) != null);
        assertEquals("您暂未上榜", text(R.id.current_rank));
        assertEquals("用户8203:30", rows().get(0));
    }

    @Test
    public void shareTellsTheServerAndOpensTheShareDialog() throws Exception {
        open("8301", "1");
        screen.findViewById(R.id.activity_ib_share).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        String body = ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_input)).getText().toString();
        assertTrue(body, body.contains("开心竞猜"));
        assertEquals(1, server.user("8301").getJSONObject("activities").getJSONObject("1").getInt("shares"));
    }

    /** In NATIVE graphics mode, as the start runs the app, the template's pictures are decoded from their files. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rulePageFetchesTheRuleAndShowsTheTemplate() throws Exception {
        open("8401", "1");
        File dir = new File(screen.getFilesDir(), "1/quiz");
        dir.mkdirs();
        for (String name : new String[] { "templet_tile.png", "templet_icon.png" }) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        screen.findViewById(R.id.activity_ib_rule).performClick();
        Intent i = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActionRuleActivity.class.getName(), i.getComponent().getClassName());
        ActionRuleActivity rule = Robolectric.buildActivity(ActionRuleActivity.class, i).setup().get();
        String expected = server.data.get("activities").getJSONArray("activities").getJSONObject(0).getString("rule");
        TextView ruleText = (TextView) rule.findViewById(R.id.rule_text);
        waitUntil(() -> expected.equals(ruleText.getText().toString()));
        assertEquals("开心竞猜", text(rule, R.id.activity_tv_title));
        assertNotNull(((ImageView) rule.findViewById(R.id.imageview_bg_icon)).getDrawable());
        assertNotNull(rule.findViewById(R.id.relativelayout_main).getBackground());
    }
}
