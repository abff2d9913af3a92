/*
 * Parses one page of the user's ranking into RankItem rows in server order; rank and score are
 * kept as the strings sent.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the user's ranking: an item of the interactive activities, the user's place in it
 * and score.
 */
public class RankItem {
	public String itemId;
	public String name;
	public String rank;
	public String score;

	/**
	 * @param response
	 * 		the "Response" object of the ranking (one page).
	 */
	public static List<RankItem> json2RankItems(Context context, JSONObject response) {
		List<RankItem> items = new ArrayList<RankItem>();
		// A missing rank_list gives an empty list, never null, so an empty page and a page without
		// the array look the same to the caller.
		JSONArray list = response.optJSONArray("rank_list");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			RankItem item = new RankItem();
			item.itemId = o.optString("item_id");
			item.name = o.optString("name");
			item.rank = o.optString("rank");
			item.score = o.optString("score");
			items.add(item);
		}
		return items;
	}
}
