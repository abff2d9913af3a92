/*
 * Part of the stand-in for the app's server (see StubServer.java).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The programme guide (Action=EPG), the identification upload on HOST_EPG_IDENTIFY and the advert
 * page. The channels and columns are columns.json's; epg.json holds how much audio identifies
 * ("enoughBytes" of PCM for one query), the wait it asks for until then ("maxTime", ms) and the
 * adverts of columns. The sound heard in the user's query (silent slices are not) is counted in
 * the user's record ("identify_bytes"), the gifts taken from advert pages too
 * ("gifts": {goods_gift_id: time taken}).
 */
final class EpgActions {
    private static final String ADV_PAGE = "/tv_api/adv/gift";
    /** A slice whose 16-bit samples all stay within this is silence. */
    private static final int QUIET = 1000;

    static void register(StubServer s) {
        JSONObject columns = s.data.get("columns"), epg = s.data.get("epg");
        s.register("EPG", r -> {
            String time = r.param("time", StubServer.now());
            JSONArray tvList = new JSONArray();
            JSONArray channels = columns.getJSONArray("channels");
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                // The column on air (or next) and the two after it, into the next days if need be.
                JSONArray list = new JSONArray();
                for (int day = 0; list.length() < 3 && day < 3; day++) {
                    for (JSONObject c : columns(columns, channel, LocalDate.parse(time.substring(0, 10)).plusDays(day), time)) {
                        if (list.length() < 3 && c.getString("end").compareTo(time) > 0) {
                            list.put(c);
                        }
                    }
                }
                tvList.put(new JSONObject().put("id", channel.get("id")).put("name", channel.get("name"))
                        .put("img", channel.get("logo")).put("columns", list));
            }
            return new JSONObject().put("timeStamp", time).put("tvList", tvList);
        });
        s.registerPage("/identify/", r -> identify(s, columns, epg, r));
        s.registerPage(ADV_PAGE, r -> advertPage(s, epg, r));
    }

    /** The channel's columns of the day, by begin, as EPGColumn reads them; activeStatus from the activity. */
    private static List<JSONObject> columns(JSONObject data, JSONObject channel, LocalDate day, String time)
            throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray all = data.getJSONArray("columns");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (!c.getString("tvId").equals(channel.getString("id"))) {
                continue;
            }
            JSONObject out1 = new JSONObject().put("id", c.get("id")).put("tvId", c.get("tvId"))
                    .put("tvName", channel.get("name")).put("name", c.get("name"))
                    .put("begin", day + " " + c.getString("begin")).put("end", day + " " + c.getString("end"))
                    .put("img", c.optString("imageUrl")).put("imgTV", channel.get("logo"));
            JSONObject activity = StubServer.find(data.getJSONArray("activities"), "columnId", c.getString("id"));
            if (activity != null) {
                out1.put("activeStatus", out1.getString("begin").compareTo(time) > 0 ? 1 : activity.getInt("status"));
            }
            out.add(out1);
        }
        out.sort((a, b) -> a.optString("begin").compareTo(b.optString("begin")));
        return out;
    }

    /**
     * A stand-in for an audio-matching service: it counts the sound of the user's query (new_query
     * "1" starts one) and, once it has heard enough, answers with the columns on air now and the
     * advert of the first of them that has one.
     */
    private static JSONObject identify(StubServer s, JSONObject data, JSONObject epg, StubServer.Request r)
            throws Exception {
        JSONObject user = s.user(r.param("user_id"));
        int heard = "1".equals(r.param("new_query")) ? 0 : user.optInt("identify_bytes");
        byte[] wav = r.file;
        if (wav != null && wav.length > 44 && new String(wav, 0, 4, "ISO-8859-1").equals("RIFF") && loud(wav)) {
            heard += wav.length - 44;
        }
        user.put("identify_bytes", heard);
        if (heard < epg.getInt("enoughBytes")) {
            return new JSONObject().put("confirm", "0").put("max_time", epg.getString("maxTime"));
        }
        String now = StubServer.now();
        JSONArray list = new JSONArray();
        JSONObject adv = null;
        JSONArray channels = data.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            for (JSONObject c : columns(data, channels.getJSONObject(i), LocalDate.parse(now.substring(0, 10)), now)) {
                if (c.getString("begin").compareTo(now) <= 0 && c.getString("end").compareTo(now) > 0) {
                    list.put(c);
                    JSONObject a = StubServer.find(epg.getJSONArray("adverts"), "columnId", c.getString("id"));
                    adv = adv == null && a != null ? a : adv;
                }
            }
        }
        JSONObject out = new JSONObject().put("confirm", "1").put("max_time", epg.getString("maxTime")).put("list", list);
        return adv == null ? out : out.put("adv", adv);
    }

    /** Whether the WAV's 16-bit PCM holds a sample louder than silence. */
    private static boolean loud(byte[] wav) {
        for (int i = 44; i + 1 < wav.length; i += 2) {
            if (Math.abs((short) ((wav[i] & 0xff) | wav[i + 1] << 8)) > QUIET) {
                return true;
            }
        }
        return false;
    }

    /**
     * The advert's page: its goods, taken by a signed-in user (user_id), else the sign-in links;
     * after a sign-in (resultcode) it tells how it went.
     */
    private static String advertPage(StubServer s, JSONObject epg, StubServer.Request r) throws Exception {
        JSONObject adv = StubServer.find(epg.getJSONArray("adverts"), "goods_gift_id", r.param("gift_id", ""));
        if (adv == null) {
            return "<html><body><p>活动已结束</p><a href=\"ralrebex://close\">关闭</a></body></html>";
        }
        StringBuilder html = new StringBuilder("<html><body><h3>").append(adv.getString("name"))
                .append("</h3><img src=\"").append(adv.getString("img")).append("\"/>");
        if (r.param("resultcode") != null) {
            html.append("<p>").append("0".equals(r.param("resultcode")) ? "授权成功" : "授权未完成").append("</p>");
        }
        String userId = r.param("user_id", "");
        if (userId.length() > 0) {
            JSONObject user = s.user(userId);
            JSONObject gifts = user.has("gifts") ? user.getJSONObject("gifts") : new JSONObject();
            user.put("gifts", gifts.put(adv.getString("goods_gift_id"), gifts.optString(adv.getString("goods_gift_id"),
                    StubServer.now())));
            html.append("<p>礼品已领取</p>");
        } else {
            String back = "&back_url=http://api.example" + ADV_PAGE + "\">";
            html.append("<p>登录后即可领取</p><a href=\"ralrebex://openauth&type=1").append(back).append("新浪微博登录</a> ")
                    .append("<a href=\"ralrebex://openauth&type=2").append(back).append("腾讯微博登录</a> ")
                    .append("<a href=\"ralrebex://openauth&type=5").append(back).append("QQ空间登录</a>");
        }
        return html.append("<p><a href=\"ralrebex://close\">关闭</a></p></body></html>").toString();
    }
}
