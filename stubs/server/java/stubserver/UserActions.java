/*
 * Part of the stand-in for the app's server (see StubServer.java).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The column page's calls: votes ("votes": {voteId: [optionIds]} in the user's record, which the
 * column answers count), follows ("attention") and reminders ("order") of columns and favourite
 * tags ("favourite"), kept in the user's record; the column info with its charactors and earlier
 * columns, a charactor's weibo page, a tag's contents page by page, and one content's text
 * (Action=resource). Columns come from columns.json; the rest from userdata.json.
 */
final class UserActions {
    /** Contents per page of a tag. */
    private static final int PAGE = 30;

    static void register(StubServer s) {
        JSONObject columns = s.data.get("columns");
        JSONObject data = s.data.get("userdata");
        s.register("vote", r -> {
            JSONObject user = s.user(r.param("user_id"));
            String voteId = r.param("vote_id", ""), optionId = r.param("option_id", "");
            JSONObject vote = null;
            for (int i = 0; vote == null && i < columns.getJSONArray("columns").length(); i++) {
                vote = StubServer.find(columns.getJSONArray("columns").getJSONObject(i).optJSONArray("votes"), "voteId", voteId);
            }
            if (vote == null || StubServer.find(vote.getJSONArray("options"), "optionId", optionId) == null) {
                return StubServer.failure("1", "no such vote");
            }
            String now = StubServer.now();
            if (ColumnActions.today(vote.getString("startTime")).compareTo(now) >= 0
                    || ColumnActions.today(vote.getString("endTime")).compareTo(now) <= 0) {
                return StubServer.failure("2", "vote not open");
            }
            if (!user.has("votes")) {
                user.put("votes", new JSONObject());
            }
            JSONArray mine = user.getJSONObject("votes").optJSONArray(voteId);
            if (mine == null) {
                user.getJSONObject("votes").put(voteId, mine = new JSONArray());
            }
            if (indexOf(mine, optionId) >= 0 || mine.length() >= vote.getInt("limit")) {
                return StubServer.failure("3", "no votes left");
            }
            mine.put(optionId);
            return new JSONObject();
        });
        for (String cmd : new String[] { "add", "del" }) {
            s.register("attention", cmd, r -> {
                JSONObject c = StubServer.find(columns.getJSONArray("columns"), "id", r.param("tv_column_id", ""));
                if (c == null || !c.optBoolean("attentionable")) {
                    return StubServer.failure("1", "column can not be followed");
                }
                return change(s.user(r.param("user_id")), "attention", cmd, c.getString("id"));
            });
            s.register("order", cmd, r -> {
                JSONObject c = StubServer.find(columns.getJSONArray("columns"), "id", r.param("tv_column_id", ""));
                if (c == null || "add".equals(cmd) && ColumnActions.today(c.getString("begin")).compareTo(StubServer.now()) <= 0) {
                    return StubServer.failure("1", "column has started");
                }
                return change(s.user(r.param("user_id")), "order", cmd, c.getString("id"));
            });
            s.register("favourite", cmd, r -> {
                String tagId = r.param("tag_id", "");
                return tagId.length() == 0 ? StubServer.failure("1", "no tag")
                        : change(s.user(r.param("user_id")), "favourite", cmd, tagId);
            });
        }
        s.register("columnInfo", r -> {
            JSONArray all = columns.getJSONArray("columns");
            JSONObject c = StubServer.find(all, "id", r.param("tv_column_id", ""));
            if (c == null) {
                return StubServer.failure("1", "no such column");
            }
            JSONObject info = new JSONObject(data.getJSONObject("columnInfo").optJSONObject(c.getString("id")) == null ? "{}"
                    : data.getJSONObject("columnInfo").getJSONObject(c.getString("id")).toString());
            String begin = ColumnActions.today(c.getString("begin")), end = ColumnActions.today(c.getString("end"));
            info.put("id", c.get("id")).put("tvId", c.get("tvId")).put("name", c.get("name")).put("imageUrl", c.get("imageUrl"))
                    .put("tvName", StubServer.find(columns.getJSONArray("channels"), "id", c.getString("tvId")).get("name"))
                    .put("time", begin.substring(11, 16) + " - " + end.substring(11, 16)).put("introduce", c.optString("preData"));
            // The earlier columns: those of the same channel that began before this one, latest first.
            List<JSONObject> previous = new ArrayList<JSONObject>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                if (p.getString("tvId").equals(c.getString("tvId")) && ColumnActions.today(p.getString("begin")).compareTo(begin) < 0) {
                    previous.add(new JSONObject().put("id", p.get("id")).put("tvId", p.get("tvId")).put("name", p.get("name"))
                            .put("begin", ColumnActions.today(p.getString("begin"))).put("end", ColumnActions.today(p.getString("end"))));
                }
            }
            previous.sort((a, b) -> b.optString("begin").compareTo(a.optString("begin")));
            return new JSONObject().put("column_info", info.put("previous_list", new JSONArray(previous)));
        });
        s.register("weiboInfo", r -> {
            JSONArray list = data.getJSONArray("weibo");
            for (int i = 0; i < list.length(); i++) {
                JSONObject w = list.getJSONObject(i);
                if (w.getString("weibo_id").equals(r.param("weibo_id", "")) && w.getString("weibo_type").equals(r.param("weibo_type", ""))) {
                    return new JSONObject().put("weibo", w);
                }
            }
            return StubServer.failure("1", "no such weibo");
        });
        s.register("tagChannel", r -> {
            String timeStamp = r.param("timeStamp", StubServer.now());
            int page = Integer.parseInt(r.param("page", "1"));
            List<JSONObject> items = contents(data, r.param("tag_id", ""), timeStamp);
            int from = Math.min((page - 1) * PAGE, items.size());
            JSONArray list = new JSONArray();
            for (JSONObject o : items.subList(from, Math.min(from + PAGE, items.size()))) {
                JSONObject item = new JSONObject(o.toString());
                item.remove("content");
                list.put(item);
            }
            return new JSONObject().put("timeStamp", timeStamp).put("channel_list", list);
        });
        s.register("resource", r -> {
            for (JSONObject o : contents(data, r.param("channel_id", ""), StubServer.now())) {
                if (o.getString("feed_id").equals(r.param("feed_id", ""))) {
                    return new JSONObject().put("resource", o);
                }
            }
            return StubServer.failure("1", "no such resource");
        });
    }

    /** Adds ("add") id to or removes ("del") it from the user's list key. */
    private static JSONObject change(JSONObject user, String key, String cmd, String id) throws Exception {
        if (!user.has(key)) {
            user.put(key, new JSONArray());
        }
        JSONArray list = user.getJSONArray(key);
        int at = indexOf(list, id);
        if ("add".equals(cmd) && at < 0) {
            list.put(id);
        } else if ("del".equals(cmd) && at >= 0) {
            list.remove(at);
        }
        return new JSONObject();
    }

    private static int indexOf(JSONArray a, String id) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The contents of a tag out by timeStamp, newest first: its items (times of day, today) and
     * those its template makes, one every "every" seconds, the last "count" of them.
     */
    private static List<JSONObject> contents(JSONObject data, String tagId, String timeStamp) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONObject channel = data.getJSONObject("channels").optJSONObject(tagId);
        if (channel == null) {
            return out;
        }
        JSONArray items = channel.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = new JSONObject(items.getJSONObject(i).toString());
            out.add(o.put("channel_id", tagId).put("time", ColumnActions.today(o.getString("time"))));
        }
        JSONObject t = channel.optJSONObject("template");
        if (t != null) {
            SimpleDateFormat f = new SimpleDateFormat(StubServer.TIME_FORMAT);
            long every = t.getLong("every"), last = f.parse(timeStamp).getTime() / 1000 / every;
            for (long n = last; n > last - t.getInt("count"); n--) {
                JSONObject o = new JSONObject(t.toString()).put("channel_id", tagId).put("feed_id", tagId + "-" + n)
                        .put("title", String.format(t.getString("title"), n % 1000))
                        .put("time", f.format(new Date(n * every * 1000)));
                o.remove("every");
                o.remove("count");
                out.add(o);
            }
        }
        out.removeIf(o -> o.optString("time").compareTo(timeStamp) > 0);
        out.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        return out;
    }
}
