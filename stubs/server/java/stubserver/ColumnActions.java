/*
 * Part of the stand-in for the app's server (see StubServer.java).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The home screen's calls: the recommend list, one column, its live stream and older tags, its
 * comments, the status poll and the notices for the closed app. Channels, columns (times of day,
 * answered with today's date), tags, groups, votes, comments, activities and messages are in
 * columns.json; the user's follows ("attention"), reminders ("order"), favourite tags
 * ("favourite"), votes ("votes": {voteId: [optionIds]}) and last notice fetch ("outNoticeTime")
 * are in the user's record.
 */
final class ColumnActions {
    /** Tags per page of a column's stream. */
    private static final int PAGE = 50;

    static void register(StubServer s) {
        JSONObject data = s.data.get("columns");
        s.register("recommendColumns", r -> {
            String now = StubServer.now();
            JSONArray list = new JSONArray();
            JSONArray recommend = data.getJSONArray("recommend");
            for (int i = 0; i < recommend.length(); i++) {
                list.put(column(s, data, StubServer.find(data.getJSONArray("columns"), "id", recommend.getString(i)), r, now));
            }
            return new JSONObject().put("timeStamp", now).put("columnsIds", recommendIds(data)).put("columns", list);
        });
        s.register("tvColumn", r -> {
            JSONObject c = StubServer.find(data.getJSONArray("columns"), "id", r.param("tv_column_id", ""));
            return c == null ? StubServer.failure("1", "no such column") : column(s, data, c, r, StubServer.now());
        });
        // What is new in (timeStamp, now]: tags and groups; times, follow, reminder and votes as they are.
        s.register("tvColumnLive", r -> {
            JSONObject c = StubServer.find(data.getJSONArray("columns"), "id", r.param("tv_column_id", ""));
            if (c == null) {
                return StubServer.failure("1", "no such column");
            }
            String now = StubServer.now(), since = r.param("timeStamp", now);
            JSONObject out = column(s, data, c, r, now);
            JSONArray tags = new JSONArray();
            for (JSONObject t : tags(s, c, r, now)) {
                if (t.getString("playTime").compareTo(since) > 0) {
                    tags.put(t);
                }
            }
            JSONArray groups = new JSONArray();
            for (JSONObject g : groups(s, c, r, now)) {
                if (g.has("playTime") && g.getString("playTime").compareTo(since) > 0) {
                    groups.put(g);
                }
            }
            out.getJSONObject("infoItems").getJSONObject("tags").put("infoList", tags);
            return out.put("groups", groups);
        });
        s.register("tvColumnTagMore", r -> {
            JSONObject c = StubServer.find(data.getJSONArray("columns"), "id", r.param("tv_column_id", ""));
            if (c == null) {
                return StubServer.failure("1", "no such column");
            }
            String now = StubServer.now();
            List<JSONObject> tags = tags(s, c, r, now);
            int from = tags.size();
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).getString("id").equals(r.param("last_id", ""))) {
                    from = i + 1;
                }
            }
            return new JSONObject().put("id", c.get("id")).put("timeStamp", now).put("infoItems",
                    new JSONObject().put("timeStamp", now).put("tags", new JSONObject().put("infoList",
                            new JSONArray(tags.subList(from, Math.min(from + PAGE, tags.size()))))));
        });
        s.register("tvColumnComments", r -> {
            JSONObject c = StubServer.find(data.getJSONArray("columns"), "id", r.param("tv_column_id", ""));
            return c == null ? StubServer.failure("1", "no such column") : comments(c, StubServer.now());
        });
        s.register("sysMsgStatus", r -> {
            String now = StubServer.now(), since = r.param("timeStamp", now);
            int read = Integer.parseInt(r.param("notice_id", "0")), count = 0;
            JSONArray list = new JSONArray();
            for (JSONObject m : messages(data, now)) {
                count += Integer.parseInt(m.getString("noticeId")) > read ? 1 : 0;
                if (m.getString("time").compareTo(since) > 0) {
                    list.put(m);
                }
            }
            String columnId = r.param("tv_column_id", "");
            JSONObject out = new JSONObject().put("timeStamp", now).put("count", String.valueOf(count))
                    .put("recommendTVIds", recommendIds(data)).put("columnId", columnId).put("messageList", list)
                    .put("columnActivityStatus", 0);
            JSONObject a = StubServer.find(data.getJSONArray("activities"), "columnId", columnId);
            if (a != null) {
                out.put("columnActivityId", a.get("id")).put("columnActivityStatus", a.getInt("status"))
                        .put("columnActivityDesc", a.get("desc")).put("apiDomain", a.get("apiDomain"))
                        .put("activity_enter", a.get("enter"));
            }
            return out;
        });
        // The messages after the one last seen and after the user's last fetch, newest first.
        s.register("outNotices", r -> {
            String now = StubServer.now();
            JSONObject user = s.user(r.param("user_id"));
            String last = user.optString("outNoticeTime", "");
            int read = Integer.parseInt(r.param("notice_id", "0"));
            JSONArray list = new JSONArray();
            for (JSONObject m : messages(data, now)) {
                if (Integer.parseInt(m.getString("noticeId")) > read && m.getString("time").compareTo(last) > 0) {
                    list.put(new JSONObject().put("noticeId", m.get("noticeId")).put("actionId", m.get("actionId")).put("content", m.get("content"))
                            .put("act", m.get("actionType")).put("userId", user.get("id")));
                }
            }
            user.put("outNoticeTime", now);
            return new JSONObject().put("noticeTime", data.getLong("noticeTime")).put("messageList", list);
        });
    }

    /** A time of day ("HH:mm:ss") as today's "yyyy-MM-dd HH:mm:ss"; a full time stays as it is. */
    static String today(String time) {
        return time.length() > 8 ? time : new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time;
    }

    private static String recommendIds(JSONObject data) throws Exception {
        return join(data.getJSONArray("recommend"));
    }

    /** The strings of a, comma separated. */
    private static String join(JSONArray a) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            sb.append(i > 0 ? "," : "").append(a.getString(i));
        }
        return sb.toString();
    }

    /** Whether the array a (may be null) holds the string id. */
    private static boolean contains(JSONArray a, String id) throws Exception {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.getString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean has(JSONObject user, String key, String id) throws Exception {
        return contains(user.optJSONArray(key), id);
    }

    /** Copies of the objects of a, which may be missing. */
    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(new JSONObject(a.getJSONObject(i).toString()));
        }
        return out;
    }

    /** A column as the app reads it (model TVColumn), with the first page of its stream. */
    private static JSONObject column(StubServer s, JSONObject data, JSONObject c, StubServer.Request r, String now)
            throws Exception {
        JSONObject user = s.user(r.param("user_id"));
        String id = c.getString("id");
        JSONObject out = new JSONObject();
        for (String key : new String[] { "id", "tvId", "name", "imageUrl", "preData", "video_url",
                "video_copy_right", "attentionable", "playDataList" }) {
            out.put(key, c.opt(key));
        }
        out.put("tvName", StubServer.find(data.getJSONArray("channels"), "id", c.getString("tvId")).get("name"))
                .put("begin", today(c.getString("begin"))).put("end", today(c.getString("end")))
                .put("timeStamp", now).put("isAttention", has(user, "attention", id)).put("isOrder", has(user, "order", id))
                .put("groups", new JSONArray(groups(s, c, r, now))).put("comments", comments(c, now));
        JSONArray votes = new JSONArray();
        for (JSONObject v : list(c.optJSONArray("votes"))) {
            votes.put(vote(s, v, user));
        }
        out.put("votes", new JSONObject().put("voteList", votes));
        List<JSONObject> tags = tags(s, c, r, now);
        return out.put("infoItems", new JSONObject().put("timeStamp", now).put("tags",
                new JSONObject().put("infoList", new JSONArray(tags.subList(0, Math.min(PAGE, tags.size()))))));
    }

    /** A vote with its rates from the data's counts and every user's votes, and this user's choices. */
    private static JSONObject vote(StubServer s, JSONObject v, JSONObject user) throws Exception {
        String id = v.getString("voteId");
        JSONArray mine = user.optJSONObject("votes") == null ? null : user.getJSONObject("votes").optJSONArray(id);
        JSONObject users = s.data.get("users").getJSONObject("users");
        JSONArray options = v.getJSONArray("options");
        int[] counts = new int[options.length()];
        int total = 0;
        for (int i = 0; i < counts.length; i++) {
            String optionId = options.getJSONObject(i).getString("optionId");
            counts[i] = options.getJSONObject(i).getInt("count");
            for (Iterator<String> it = users.keys(); it.hasNext();) {
                JSONObject votes = users.getJSONObject(it.next()).optJSONObject("votes");
                counts[i] += votes != null && contains(votes.optJSONArray(id), optionId) ? 1 : 0;
            }
            total += counts[i];
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < counts.length; i++) {
            JSONObject o = options.getJSONObject(i);
            list.put(new JSONObject().put("optionId", o.get("optionId")).put("content", o.get("content"))
                    .put("rate", String.valueOf(total == 0 ? 0 : Math.round(100f * counts[i] / total))));
        }
        return new JSONObject().put("voteId", id).put("title", v.get("title"))
                .put("startTime", today(v.getString("startTime"))).put("endTime", today(v.getString("endTime")))
                .put("voteLimitNum", v.getInt("limit") - (mine == null ? 0 : mine.length()))
                .put("userVoteIds", mine == null ? "" : join(mine))
                .put("optionList", list);
    }

    /** An item (tag, goods or video) with today's playTime and the user's favourite mark. */
    private static JSONObject item(JSONObject t, JSONObject user) throws Exception {
        JSONObject out = new JSONObject(t.toString());
        if (t.has("playTime")) {
            out.put("playTime", today(t.getString("playTime")));
        }
        return out.put("isFav", has(user, "favourite", t.getString("id")));
    }

    /** The groups come up by now (groupId -1, the period videos, has no time), coverId its first item. */
    private static List<JSONObject> groups(StubServer s, JSONObject c, StubServer.Request r, String now)
            throws Exception {
        JSONObject user = s.user(r.param("user_id"));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject g : list(c.optJSONArray("groups"))) {
            if (g.has("playTime") && today(g.getString("playTime")).compareTo(now) > 0) {
                continue;
            }
            JSONArray items = new JSONArray();
            for (JSONObject i : list(g.getJSONArray("items"))) {
                items.put(item(i, user).put("type", 1).put("groupId", g.getInt("groupId")));
            }
            JSONObject group = new JSONObject().put("groupId", g.getInt("groupId"))
                    .put("coverId", items.getJSONObject(0).get("id")).put("items", items);
            out.add(g.has("playTime") ? group.put("playTime", today(g.getString("playTime"))) : group);
        }
        return out;
    }

    /**
     * The column's stream by now, newest first: its tags, the covers of its groups, and the tags
     * the template makes, one every "every" seconds, the last "count" of them.
     */
    private static List<JSONObject> tags(StubServer s, JSONObject c, StubServer.Request r, String now)
            throws Exception {
        JSONObject user = s.user(r.param("user_id"));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : list(c.optJSONArray("tags"))) {
            JSONObject t = item(o, user).put("type", 0);
            if (t.getString("playTime").compareTo(now) <= 0) {
                out.add(t);
            }
        }
        for (JSONObject g : groups(s, c, r, now)) {
            if (g.has("playTime")) {
                out.add(list(g.getJSONArray("items")).get(0).put("playTime", g.get("playTime")));
            }
        }
        JSONObject template = c.optJSONObject("tagTemplate");
        if (template != null) {
            long last = System.currentTimeMillis() / 1000 / template.getLong("every");
            for (long n = last; n > last - template.getInt("count"); n--) {
                out.add(item(templateTag(c, n), user).put("type", 0));
            }
        }
        out.sort((a, b) -> b.optString("playTime").compareTo(a.optString("playTime")));
        return out;
    }

    /** The tag number n of the column's template (id "columnId-n"), played at n times "every" seconds. */
    static JSONObject templateTag(JSONObject c, long n) throws Exception {
        JSONObject template = c.getJSONObject("tagTemplate");
        JSONObject t = new JSONObject(template.toString()).put("id", c.getString("id") + "-" + n)
                .put("name", String.format(template.getString("name"), n % 1000))
                .put("goodGiftId", String.format(template.getString("goodGiftId"), n))
                .put("playTime", new SimpleDateFormat(StubServer.TIME_FORMAT).format(new Date(n * template.getLong("every") * 1000)));
        t.remove("every");
        t.remove("count");
        return t;
    }

    /** The column's comments written by now, newest first (model Comments). */
    private static JSONObject comments(JSONObject c, String now) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject m : list(c.optJSONArray("comments"))) {
            m.put("time", today(m.getString("time")));
            if (m.getString("time").compareTo(now) <= 0) {
                list.add(m);
            }
        }
        list.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        return new JSONObject().put("commentList", new JSONArray(list));
    }

    /** The system messages sent by now, newest first, with today's time. */
    static List<JSONObject> messages(JSONObject data, String now) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject m : list(data.getJSONArray("messages"))) {
            m.put("time", today(m.getString("time")));
            if (m.getString("time").compareTo(now) <= 0) {
                list.add(m);
            }
        }
        list.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        return list;
    }
}
