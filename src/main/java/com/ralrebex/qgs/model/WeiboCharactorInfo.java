/*
 * Holds the weibo page of one charactor and builds it from the "weibo" object of a response. The
 * counts stay strings as sent, and the weibos keep their array order.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The weibo page of a charactor of a column: counts, profile and latest weibos.
 */
public class WeiboCharactorInfo {
	public String name;
	public String head;
	public String followNum;
	public String fanNum;
	public String weiboNum;
	public String basic;
	public String introduction;
	public List<String> weiboList = new ArrayList<String>();

	/**
	 * @return the info, or null when the response has no "weibo".
	 */
	public static WeiboCharactorInfo json2WeiboInfo(Context context, JSONObject response) {
		// The opt getters make every missing field an empty string, so only a missing "weibo"
		// object gives null.
		JSONObject o = response.optJSONObject("weibo");
		if (o == null) {
			return null;
		}
		WeiboCharactorInfo info = new WeiboCharactorInfo();
		info.name = o.optString("name");
		info.head = o.optString("head");
		info.followNum = o.optString("follow_num");
		info.fanNum = o.optString("fan_num");
		info.weiboNum = o.optString("weibo_num");
		info.basic = o.optString("basic");
		info.introduction = o.optString("introduction");
		JSONArray list = o.optJSONArray("weibo_list");
		// A missing weibo_list leaves weiboList empty.
		for (int i = 0; list != null && i < list.length(); i++) {
			info.weiboList.add(list.optString(i));
		}
		return info;
	}
}
