/*
 * Part of the stand-in for the app's server (see StubServer.java).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The account and the side menu's screens, on HOST_USER: sign-in and bindings (Sina by the API,
 * Tencent and QZone through the pages loginQ / loginQQ), personal info, the columns followed or
 * booked, favourites, system messages, the user's places in the activities (Action=activity,
 * cmd=userItemRank) and the score page. account.json holds the seed users, the messages and the
 * score page's address; what the app writes is kept in the user's record (users.json):
 * "nickname", "sina" / "qq" / "qzone" (the bound accounts), "info", "msg_read" (the last message
 * listed), and "favourite" (tag ids, written by the column page's calls).
 */
final class AccountActions {
    private static final int PAGE_SIZE = 10;
    private static final String HOST = "http://api.example/tv_api/";
    /** Each platform type (1 Sina, 2 Tencent Weibo, 5 QZone), its user's record key and its flag. */
    private static final String[][] PLATFORMS = { { "1", "sina", "is_sweibo_check" }, { "2", "qq", "is_qweibo_check" },
            { "5", "qzone", "is_qzweibo_check" } };
    private static final String[] INFO = { "sex", "birthday", "email", "real_name", "card_num", "address",
            "postal_code" };

    static void register(StubServer s) throws Exception {
        JSONObject account = s.data.get("account");
        JSONObject seeds = account.getJSONObject("users");
        for (Iterator<String> it = seeds.keys(); it.hasNext();) {
            String id = it.next();
            JSONObject seed = seeds.getJSONObject(id), user = s.user(id);
            for (Iterator<String> k = seed.keys(); k.hasNext();) {
                String key = k.next();
                user.put(key, seed.get(key));
            }
        }
        s.register("loginWeibo", r -> {
            String[] platform = platform(r);
            if (platform[1].length() == 0) {
                return StubServer.failure("1", "no account");
            }
            JSONObject user = owner(s, platform);
            if (user == null) {
                JSONObject users = s.data.get("users").getJSONObject("users");
                int id = 10001;
                while (users.has(String.valueOf(id))) {
                    id++;
                }
                user = s.user(String.valueOf(id)).put(platform[0], platform[1]).put("nickname",
                        "微博用户" + platform[1].substring(Math.max(0, platform[1].length() - 4)));
            }
            JSONObject out = new JSONObject().put("user_id", user.getString("id"))
                    .put("nick_name", user.optString("nickname")).put("user_score_path", account.get("score_path"))
                    .put("user_score_new", total(s, user) > user.optInt("score_shown") ? "1" : "0");
            for (String[] p : PLATFORMS) {
                out.put(p[2], user.has(p[1]) ? "1" : "0");
            }
            return out;
        });
        s.register("bindWeibo", r -> {
            String[] platform = platform(r);
            if (r.param("user_id", "").length() == 0 || platform[1].length() == 0) {
                return StubServer.failure("1", "not signed in");
            }
            // An account bound to another user moves to this one.
            JSONObject other = owner(s, platform);
            if (other != null) {
                other.remove(platform[0]);
            }
            s.user(r.param("user_id")).put(platform[0], platform[1]);
            return new JSONObject();
        });
        s.register("userInfo", "get", r -> {
            JSONObject user = s.user(r.param("user_id")), info = user.optJSONObject("info");
            JSONObject out = new JSONObject().put("user_id", user.get("id")).put("nick_name", user.optString("nickname"));
            for (String key : INFO) {
                out.put(key, info == null ? "" : info.optString(key));
            }
            return out;
        });
        s.register("userInfo", "set", r -> {
            if (r.param("user_id", "").length() == 0) {
                return StubServer.failure("1", "not signed in");
            }
            JSONObject user = s.user(r.param("user_id"));
            JSONObject info = user.has("info") ? user.getJSONObject("info") : new JSONObject();
            for (String key : INFO) {
                if (r.param(key) != null) {
                    info.put(key, r.param(key));
                }
            }
            user.put("info", info).put("nickname", r.param("nick_name", user.optString("nickname")));
            return new JSONObject();
        });
        // The messages sent by now (columns.json), newest first, each with the column it leads to;
        // those after the last one the user listed are new.
        s.register("sysMessage", "list", r -> {
            JSONObject user = s.user(r.param("user_id")), data = s.data.get("columns");
            List<JSONObject> list = ColumnActions.messages(data, StubServer.now());
            int read = user.optInt("msg_read"), last = read;
            for (JSONObject m : list) {
                int id = Integer.parseInt(m.getString("noticeId"));
                JSONObject a = StubServer.find(data.getJSONArray("activities"), "id", m.getString("actionId"));
                m.put("isNew", id > read ? "1" : "0").put("columnId",
                        m.getInt("actionType") == 2 && a != null ? a.get("columnId") : m.get("actionId"));
                last = Math.max(last, id);
            }
            user.put("msg_read", last);
            return new JSONObject().put("messageList", new JSONArray(list));
        });
        // The columns the user follows or booked (model TVColumn).
        for (String type : new String[] { "attention", "order" }) {
            s.register(type, "list", r -> {
                JSONObject data = s.data.get("columns");
                JSONArray ids = s.user(r.param("user_id")).optJSONArray(type), list = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject c = StubServer.find(data.getJSONArray("columns"), "id", ids.getString(i));
                    if (c != null) {
                        list.put(new JSONObject().put("id", c.get("id")).put("tvId", c.get("tvId")).put("name", c.get("name"))
                                .put("imageUrl", c.opt("imageUrl")).put("begin", ColumnActions.today(c.getString("begin")))
                                .put("end", ColumnActions.today(c.getString("end"))).put("tvName",
                                        StubServer.find(data.getJSONArray("channels"), "id", c.getString("tvId")).get("name")));
                    }
                }
                return new JSONObject().put("columns", list);
            });
        }
        // The favourite tags (model TVColumnInfoTag), newest favourite first.
        s.register("favourite", "list", r -> {
            JSONArray ids = s.user(r.param("user_id")).optJSONArray("favourite"), list = new JSONArray();
            for (int i = ids == null ? -1 : ids.length() - 1; i >= 0; i--) {
                JSONObject t = tag(s.data.get("columns"), ids.getString(i));
                if (t != null) {
                    list.put(t.put("isFav", true));
                }
            }
            return new JSONObject().put("tags", list);
        });
        s.register("favourite", "delBatch", r -> {
            JSONArray ids = s.user(r.param("user_id")).optJSONArray("favourite");
            List<String> gone = java.util.Arrays.asList(r.param("tag_ids", "").split(","));
            for (int i = ids == null ? -1 : ids.length() - 1; i >= 0; i--) {
                if (gone.contains(ids.getString(i))) {
                    ids.remove(i);
                }
            }
            return new JSONObject();
        });
        s.register("activity", "userItemRank", r -> itemRank(s, r.param("user_id"), Integer.parseInt(r.param("page", "1"))));
        // Pages without an Action: the Tencent / QZone sign-in pages and the score page.
        StubServer.Action signIn = r -> {
            boolean qq = r.path.endsWith("/loginQ");
            String back = HOST + (qq ? "loginQ" : "loginQQ") + "/back?resultcode=0&type="
                    + (qq ? "2&oauth_id=qq-openid-8848" : "5&weibo_token=qzone-token-8848&weibo_tokenSecret=qzone-secret");
            return "<html><body><h3>" + (qq ? "腾讯微博" : "QQ空间") + "授权</h3><p>RalreBex TV 请求使用你的账号</p>"
                    + "<a id=\"auth\" href=\"" + back + "\">授权</a></body></html>";
        };
        s.registerPage("/loginQ", signIn);
        s.registerPage("/loginQQ", signIn);
        s.registerPage("/score", r -> {
            JSONObject user = s.user(r.param("user_id"));
            StringBuilder html = new StringBuilder();
            int total = 0;
            for (Object[] item : items(s)) {
                Integer mine = scores(s, item).get(user.getString("id"));
                if (mine != null) {
                    total += mine;
                    html.append("<li>").append(item[1]).append(": ").append(mine).append("</li>");
                }
            }
            user.put("score_shown", total);
            return "<html><body><h3>" + user.optString("nickname") + "的积分</h3><p>总积分: " + total + "</p><ul>"
                    + html + "</ul></body></html>";
        });
    }

    /**
     * The tag (or goods) with the id in a column's tags or groups, or made by the column's
     * template (id "columnId-n"); null when there is none.
     */
    private static JSONObject tag(JSONObject data, String id) throws Exception {
        JSONArray columns = data.getJSONArray("columns");
        for (int i = 0; i < columns.length(); i++) {
            JSONObject c = columns.getJSONObject(i);
            List<JSONArray> lists = new ArrayList<JSONArray>();
            lists.add(c.optJSONArray("tags") == null ? new JSONArray() : c.getJSONArray("tags"));
            for (int g = 0; c.optJSONArray("groups") != null && g < c.getJSONArray("groups").length(); g++) {
                lists.add(c.getJSONArray("groups").getJSONObject(g).getJSONArray("items"));
            }
            for (JSONArray items : lists) {
                JSONObject t = StubServer.find(items, "id", id);
                if (t != null) {
                    t = new JSONObject(t.toString());
                    return t.has("playTime") ? t.put("playTime", ColumnActions.today(t.getString("playTime"))) : t;
                }
            }
            JSONObject template = c.optJSONObject("tagTemplate");
            if (template != null && id.matches(c.getString("id") + "-\\d+")) {
                return ColumnActions.templateTag(c, Long.parseLong(id.substring(c.getString("id").length() + 1)));
            }
        }
        return null;
    }

    /** { the user's record key, the account's id } of the platform the request names. */
    private static String[] platform(StubServer.Request r) {
        String type = r.param("type", "1");
        for (String[] p : PLATFORMS) {
            if (p[0].equals(type)) {
                String id = type.equals("2") ? r.param("oauth_id", "") : r.param("weibo_token", "");
                // A Sina token is "appKey.uid.nonce": the account is the uid.
                String[] parts = id.split("\\.");
                return new String[] { p[1], type.equals("1") && parts.length == 3 ? parts[1] : id };
            }
        }
        return new String[] { "", "" };
    }

    /** The user the account is bound to, or null. */
    private static JSONObject owner(StubServer s, String[] platform) throws Exception {
        JSONObject users = s.data.get("users").getJSONObject("users");
        for (Iterator<String> it = users.keys(); it.hasNext();) {
            JSONObject user = users.getJSONObject(it.next());
            if (platform[1].equals(user.optString(platform[0]))) {
                return user;
            }
        }
        return null;
    }

    /**
     * The ranking items of the activities: { item id, name, activities } — the activities with one
     * item_id form one item, one without is an item of its own.
     */
    private static List<Object[]> items(StubServer s) throws Exception {
        JSONArray activities = s.data.get("activities").getJSONArray("activities");
        List<Object[]> items = new ArrayList<Object[]>();
        for (int i = 0; i < activities.length(); i++) {
            JSONObject a = activities.getJSONObject(i);
            String id = a.optString("item_id").length() > 0 ? a.getString("item_id") : "a" + a.getString("id");
            Object[] item = null;
            for (Object[] o : items) {
                item = o[0].equals(id) ? o : item;
            }
            if (item == null) {
                items.add(item = new Object[] { id, a.getString("name"), new JSONArray() });
            }
            ((JSONArray) item[2]).put(a);
        }
        return items;
    }

    /** The user's score over all the items; the score page marks it shown ("score_shown"). */
    private static int total(StubServer s, JSONObject user) throws Exception {
        int total = 0;
        for (Object[] item : items(s)) {
            Integer mine = scores(s, item).get(user.getString("id"));
            total += mine == null ? 0 : mine;
        }
        return total;
    }

    /** Each user who answered in the item, with the summed score of the answers held. */
    private static Map<String, Integer> scores(StubServer s, Object[] item) throws Exception {
        Map<String, Integer> scores = new HashMap<String, Integer>();
        JSONObject users = s.data.get("users").getJSONObject("users");
        JSONArray activities = (JSONArray) item[2];
        for (Iterator<String> it = users.keys(); it.hasNext();) {
            JSONObject user = users.getJSONObject(it.next());
            for (int i = 0; i < activities.length(); i++) {
                JSONObject a = activities.getJSONObject(i);
                JSONObject rec = user.optJSONObject("activities") == null ? null
                        : user.getJSONObject("activities").optJSONObject(a.getString("id"));
                if (rec == null || rec.getJSONObject("answers").length() == 0) {
                    continue;
                }
                JSONArray questions = a.getJSONArray("questions");
                int score = 0;
                for (int q = 0; q < questions.length(); q++) {
                    JSONObject question = questions.getJSONObject(q);
                    if (question.getString("answer").equals(rec.getJSONObject("answers").optString(String.valueOf(q + 1)))) {
                        score += question.getInt("score");
                    }
                }
                Integer sum = scores.get(user.getString("id"));
                scores.put(user.getString("id"), (sum == null ? 0 : sum) + score);
            }
        }
        return scores;
    }

    /** The items the user took part in, with the user's place and score in each, one page. */
    private static JSONObject itemRank(StubServer s, String userId, int page) throws Exception {
        String me = s.user(userId).getString("id");
        JSONArray list = new JSONArray();
        int n = 0;
        for (Object[] item : items(s)) {
            Map<String, Integer> scores = scores(s, item);
            Integer mine = scores.get(me);
            if (mine == null) {
                continue;
            }
            if (n >= (page - 1) * PAGE_SIZE && n < page * PAGE_SIZE) {
                int rank = 1;
                for (int other : scores.values()) {
                    rank += other > mine ? 1 : 0;
                }
                list.put(new JSONObject().put("item_id", item[0]).put("name", item[1]).put("rank", rank)
                        .put("score", mine));
            }
            n++;
        }
        return new JSONObject().put("rank_list", list);
    }
}
