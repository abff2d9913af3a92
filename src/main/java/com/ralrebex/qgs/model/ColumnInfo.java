/*
 * Parses the column_info object of a column details answer into this holder. The scalar fields are
 * read with optString, so missing ones become empty strings. The charactors and previous_list
 * arrays are optional and, when absent, leave their lists empty. Each earlier column is built
 * through TVColumn.json2TVColumn after the parent's tvName has been copied into it.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of a column for its info screen: its people, time, count and kind, its charactors
 * (with their weibo accounts) and the earlier columns of its channel.
 */
public class ColumnInfo {
	public String name;
	public String imageUrl;
	public String actor;
	public String time;
	public String count;
	public String classification;
	public String introduce;
	public List<Charactor> charactorList = new ArrayList<Charactor>();
	/** Each with id, tvId, tvName, name, begin and end. */
	public List<TVColumn> previousList = new ArrayList<TVColumn>();

	/** A person of a column and the weibo account that WeiboCharactorInfoActivity shows. */
	public static class Charactor {
		public String name;
		public String head;
		public String weiboId;
		public String weiboType;
	}

	/**
	 * Throws JSONException when the answer has no column_info object, or when an element of either
	 * array is not an object.
	 */
	public static ColumnInfo json2ColumnInfo(Context context, JSONObject response) throws Exception {
		JSONObject o = response.getJSONObject("column_info");
		ColumnInfo info = new ColumnInfo();
		info.name = o.optString("name");
		info.imageUrl = o.optString("imageUrl");
		info.actor = o.optString("actor");
		info.time = o.optString("time");
		info.count = o.optString("count");
		info.classification = o.optString("classification");
		info.introduce = o.optString("introduce");
		JSONArray list = o.optJSONArray("charactors");
		// The null check sits in the loop condition, so a missing array simply skips the loop.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			Charactor charactor = new Charactor();
			charactor.name = c.optString("name");
			charactor.head = c.optString("head");
			charactor.weiboId = c.optString("weibo_id");
			charactor.weiboType = c.optString("weibo_type");
			info.charactorList.add(charactor);
		}
		list = o.optJSONArray("previous_list");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject p = list.getJSONObject(i);
			// Copies the column's tvName into each entry before parsing, so every earlier column
			// carries the channel name; this writes into the caller's JSON object.
			p.put("tvName", o.optString("tvName"));
			info.previousList.add(TVColumn.json2TVColumn(context, p));
		}
		return info;
	}
}
