/*
 * Part of the stand-in for the app's server (see StubServer.java).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The interactive activities (Action=activity), on HOST_ACTIVITY or an activity's own host: the
 * user's state and answers, the rule, the rankings and shares. Activities and their questions
 * are in activities.json; each user's answers ("activities": {id: {"answers": {step: option},
 * "shares": n}}) are kept in the user's record and every score is computed from them.
 */
final class ActivityActions {
    private static final int PAGE_SIZE = 10;

    static void register(StubServer s) throws Exception {
        JSONArray activities = s.data.get("activities").getJSONArray("activities");
        s.register("activity", "getUState", r -> {
            JSONObject a = StubServer.find(activities, "id", r.param("id", ""));
            if (a == null) {
                return StubServer.failure("1", "no such activity");
            }
            JSONObject answers = record(s, r.param("user_id"), a).getJSONObject("answers");
            JSONArray questions = a.getJSONArray("questions");
            String option = r.param("option_id", ""), step = r.param("act", "");
            JSONObject out = new JSONObject().put("id", a.get("id")).put("name", a.get("name"))
                    .put("status", status(s, a)).put("item_id", a.optString("item_id"))
                    .put("style", a.get("style")).put("templet_id", a.get("templet_id"))
                    .put("file_name", a.get("file_name"));
            if (status(s, a) == 2 && option.length() > 0 && step.length() > 0) {
                JSONObject q = questions.getJSONObject(Integer.parseInt(step) - 1);
                if (!answers.has(step)) {
                    answers.put(step, option);
                }
                // The first answer held for the step counts.
                boolean correct = q.getString("answer").equals(answers.getString(step));
                out.put("result", new JSONObject().put("correct", correct ? "1" : "0")
                        .put("score", correct ? q.getInt("score") : 0));
            } else if (status(s, a) == 2 && answers.length() < questions.length()) {
                int i = 0;
                while (answers.has(String.valueOf(i + 1))) {
                    i++;
                }
                JSONObject q = questions.getJSONObject(i);
                out.put("step", String.valueOf(i + 1)).put("question", q.get("question"))
                        .put("options", q.get("options"));
            }
            return out.put("total_score", score(a, answers));
        });
        s.register("activity", "getActivityRule", r -> {
            JSONObject a = StubServer.find(activities, "id", r.param("id", ""));
            return a == null ? StubServer.failure("1", "no such activity")
                    : new JSONObject().put("description", a.get("rule"));
        });
        s.register("activity", "getRank", r -> rank(s, activities, "id", r.param("id", ""), r.param("user_id"), 1));
        s.register("activity", "userActivityRank", r -> rank(s, activities, "item_id", r.param("item_id", ""),
                r.param("user_id"), Integer.parseInt(r.param("page", "1"))));
        s.register("activity", "share", r -> {
            JSONObject a = StubServer.find(activities, "id", r.param("id", ""));
            if (a == null) {
                return StubServer.failure("1", "no such activity");
            }
            JSONObject rec = record(s, r.param("user_id"), a);
            rec.put("shares", rec.optInt("shares") + 1);
            return new JSONObject();
        });
    }

    /**
     * 1 not started, 2 going on, 3 finished: from the status the home screen's poll gives the
     * activity (columns.json), where 0, 1 and 4 are not started.
     */
    private static int status(StubServer s, JSONObject a) throws Exception {
        int status = StubServer.find(s.data.get("columns").getJSONArray("activities"), "id", a.getString("id"))
                .getInt("status");
        return status == 2 || status == 3 ? status : 1;
    }

    /** The user's record of activity a, made when first asked. */
    private static JSONObject record(StubServer s, String userId, JSONObject a) throws Exception {
        JSONObject user = s.user(userId);
        if (!user.has("activities")) {
            user.put("activities", new JSONObject());
        }
        JSONObject all = user.getJSONObject("activities");
        if (!all.has(a.getString("id"))) {
            all.put(a.getString("id"), new JSONObject().put("answers", new JSONObject()));
        }
        return all.getJSONObject(a.getString("id"));
    }

    /** The score of the answers held for activity a. */
    private static int score(JSONObject a, JSONObject answers) throws Exception {
        int score = 0;
        JSONArray questions = a.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            if (q.getString("answer").equals(answers.optString(String.valueOf(i + 1)))) {
                score += q.getInt("score");
            }
        }
        return score;
    }

    /**
     * The users who answered in the activities whose field key is value, by their summed score,
     * one page of PAGE_SIZE rows, and the asking user's place.
     */
    private static JSONObject rank(StubServer s, JSONArray activities, String key, String value, String userId,
            int page) throws Exception {
        JSONObject users = s.data.get("users").getJSONObject("users");
        List<Object[]> scores = new ArrayList<Object[]>();
        for (Iterator<String> it = users.keys(); it.hasNext();) {
            JSONObject user = users.getJSONObject(it.next());
            JSONObject mine = user.optJSONObject("activities");
            int score = 0;
            boolean in = false;
            for (int i = 0; mine != null && i < activities.length(); i++) {
                JSONObject a = activities.getJSONObject(i);
                JSONObject rec = mine.optJSONObject(a.getString("id"));
                if (a.optString(key).equals(value) && rec != null && rec.getJSONObject("answers").length() > 0) {
                    in = true;
                    score += score(a, rec.getJSONObject("answers"));
                }
            }
            if (in) {
                scores.add(new Object[] { user, score });
            }
        }
        scores.sort((x, y) -> (Integer) y[1] - (Integer) x[1]);
        String me = userId == null || userId.length() == 0 ? "0" : userId;
        JSONObject out = new JSONObject().put("my_rank", "").put("my_score", "");
        JSONArray list = new JSONArray();
        for (int i = 0; i < scores.size(); i++) {
            JSONObject user = (JSONObject) scores.get(i)[0];
            if (i >= (page - 1) * PAGE_SIZE && i < page * PAGE_SIZE) {
                list.put(new JSONObject().put("rank", i + 1).put("score", scores.get(i)[1])
                        .put("nickname", user.optString("nickname", "用户" + user.getString("id"))));
            }
            if (user.getString("id").equals(me)) {
                out.put("my_rank", i + 1).put("my_score", scores.get(i)[1]);
            }
        }
        return out.put("rank_list", list);
    }
}
