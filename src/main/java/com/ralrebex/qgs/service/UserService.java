/*
 * Builds the user and column requests of the app and returns the server's raw JSON text unparsed.
 * Each public method names an Action and its arguments as name/value pairs and hands them to
 * getWithParams. That method turns the pairs into Parameters, lets URLHelper.getParamsString
 * append the common client parameters and the signflag, and sends a GET with HttpClient; only
 * saveUserInfo sends a POST. The class holds no state of its own, and every call makes its own
 * HttpClient.
 */
package com.ralrebex.qgs.service;

import android.content.Context;

import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.Parameter;
import com.ralrebex.qgs.net.HttpClient;
import com.ralrebex.qgs.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The service of the user: votes, follows, reminders, favourites, login and bindings.
 */
public class UserService {
    public static final String TAG = "UserService";
    private static UserService instance;

    private UserService() {
    }

    /**
     * Lazily creates the one instance; synchronized so two threads calling first at once can't
     * both create one.
     */
    public static synchronized UserService getService() {
        if (instance == null) {
            instance = new UserService();
        }
        return instance;
    }

    /**
     * Join a vote with one option.
     * @return the raw json of the server
     */
    public String joinVote(Context context, String voteId, String optionId) throws Exception {
        return getWithParams(context, URLHelper.HOST_USER, "Action", "vote", "vote_id", voteId, "option_id", optionId);
    }

    /**
     * Follow ("add") or unfollow ("del") a column.
     */
    public String changeUserAttention(Context context, String cmd, String columnId) throws Exception {
        return getWithParams(context, URLHelper.HOST_USER, "Action", "attention", "cmd", cmd, "tv_column_id", columnId);
    }

    /**
     * Book ("add") or cancel ("del") the reminder of a column that has not started.
     */
    public String changeUserOrder(Context context, String cmd, String columnId) throws Exception {
        return getWithParams(context, URLHelper.HOST_USER, "Action", "order", "cmd", cmd, "tv_column_id", columnId);
    }

    /**
     * Add ("add") a tag of a column to the favourites or remove it ("del").
     */
    public String changeUserFavourite(Context context, String cmd, String columnId, String tagId) throws Exception {
        return getWithParams(context, URLHelper.HOST_USER, "Action", "favourite", "cmd", cmd, "tv_column_id", columnId,
                "tag_id", tagId);
    }

    /**
     * The details of a column: its characters and its earlier columns.
     */
    public String getColumnInfo(Context context, String columnId) throws Exception {
        return getWithParams(context, URLHelper.HOST_COLUMN, "Action", "columnInfo", "tv_column_id", columnId);
    }

    /**
     * One page of the contents of a tag; timeStamp and page are null for the first page.
     */
    public String getTagChannel(Context context, String tagId, String timeStamp, String page) throws Exception {
        // On the first page timeStamp and page are null, so getWithParams leaves both out and the
        // query carries only Action, tag_id and the common parameters.
        return getWithParams(context, URLHelper.HOST_COLUMN, "Action", "tagChannel", "tag_id", tagId, "timeStamp",
                timeStamp, "page", page);
    }

    /**
     * GET host with the name/value pairs; a null or empty value is left out.
     */
    private String getWithParams(Context context, String host, String... nameValues) throws Exception {
        List<Parameter> params = new ArrayList<Parameter>();
        for (int i = 0; i < nameValues.length; i += 2) {
            if (nameValues[i + 1] != null && nameValues[i + 1].length() > 0) {
                Parameter p = new Parameter();
                p.setName(nameValues[i]);
                p.setValue(nameValues[i + 1]);
                params.add(p);
            }
        }
        // getParamsString appends to params in place, which is why each call builds a fresh list.
        return new HttpClient().httpGet(host, URLHelper.getParamsString(context, params, true));
    }

    /**
     * Sign in with a Weibo/QQ account. type "1" Sina (weiboToken), "2" Tencent Weibo (oauthId),
     * "5" QZone (weiboToken, tokenSecret).
     * @return the raw json of the server, or null when the request failed
     */
    public String loginWeibo(Context context, String type, String weiboToken, String tokenSecret, String oauthId) {
        return weiboRequest(context, "loginWeibo", type, weiboToken, tokenSecret, oauthId);
    }

    /**
     * Bind a Weibo/QQ account to the signed-in user; the arguments as in loginWeibo.
     * @return the raw json of the server, or null when the request failed
     */
    public String bindWeibo(Context context, String type, String weiboToken, String tokenSecret, String oauthId) {
        return weiboRequest(context, "bindWeibo", type, weiboToken, tokenSecret, oauthId);
    }

    /**
     * Catches every failure, logs it through Console and returns null, so callers of loginWeibo
     * and bindWeibo test for null instead of catching. The arguments a type does not use are null
     * and are left out of the query.
     */
    private String weiboRequest(Context context, String action, String type, String weiboToken, String tokenSecret,
            String oauthId) {
        try {
            return getWithParams(context, URLHelper.HOST_USER, "Action", action, "type", type, "weibo_token", weiboToken,
                    "weibo_tokenSecret", tokenSecret, "oauth_id", oauthId);
        } catch (Exception e) {
            Console.printStackTrace(e);
            return null;
        }
    }

    /**
     * The personal information of the signed-in user.
     */
    public String getUserInfo(Context context) throws Exception {
        return getWithParams(context, URLHelper.HOST_USER, "Action", "userInfo", "cmd", "get");
    }

    /**
     * Save the personal information: name/value pairs, an empty value clears the field.
     */
    public String saveUserInfo(Context context, String... nameValues) throws Exception {
        // Unlike getWithParams, null and empty values are kept here, so a pair such as ("nick",
        // "") reaches the server as an empty field that clears it.
        List<Parameter> params = new ArrayList<Parameter>();
        // The fixed Action/cmd pairs go first, then the caller's pairs in their order; both arrays
        // must hold an even count.
        for (String[] pairs : new String[][] { { "Action", "userInfo", "cmd", "set" }, nameValues }) {
            for (int i = 0; i < pairs.length; i += 2) {
                Parameter p = new Parameter();
                p.setName(pairs[i]);
                p.setValue(pairs[i + 1]);
                params.add(p);
            }
        }
        // POST rather than GET, with the same signed query string as the body.
        return new HttpClient().httpPost(URLHelper.HOST_USER, URLHelper.getParamsString(context, params, true));
    }

    /**
     * The columns the user follows (type "attention") or has booked (type "order").
     */
    public String getUserColumns(Context context, String type) throws Exception {
        // type becomes the Action itself, so it must be a server action name such as "attention"
        // or "order".
        return getWithParams(context, URLHelper.HOST_USER, "Action", type, "cmd", "list");
    }

    /**
     * The user's favourite tags.
     */
    public String getUserFavourites(Context context) throws Exception {
        return getWithParams(context, URLHelper.HOST_USER, "Action", "favourite", "cmd", "list");
    }

    /**
     * Remove favourite tags; tagIds is a comma-separated list.
     */
    public String deleteUserFavourites(Context context, String tagIds) throws Exception {
        return getWithParams(context, URLHelper.HOST_USER, "Action", "favourite", "cmd", "delBatch", "tag_ids", tagIds);
    }

    /**
     * The system messages of the user.
     */
    public String getSysMessages(Context context) throws Exception {
        return getWithParams(context, URLHelper.HOST_USER, "Action", "sysMessage", "cmd", "list");
    }
}
