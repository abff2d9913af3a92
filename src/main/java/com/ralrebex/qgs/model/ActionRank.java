/*
 * Parses a ranking answer into a list of ActionRankItem rows plus this user's rank and score, with
 * every value kept as a string.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A ranking of an activity (or of all activities of one item): the rows, and this user's
 * place and score ("" when the user is not ranked).
 */
public class ActionRank {
	public String myRank;
	public String myScore;
	public List<ActionRankItem> rankList = new ArrayList<ActionRankItem>();

	/**
	 * @param response
	 * 		the "Response" object of the server's answer.
	 */
	public static ActionRank json2ActionRank(Context context, JSONObject response) throws JSONException {
		ActionRank rank = new ActionRank();
		// optString gives "" for a missing key, which is how an unranked user shows.
		rank.myRank = response.optString("my_rank");
		rank.myScore = response.optString("my_score");
		JSONArray list = response.optJSONArray("rank_list");
		// A missing or non-array "rank_list" leaves rankList empty. An element that is not an
		// object makes getJSONObject throw JSONException.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			ActionRankItem item = new ActionRankItem();
			item.rank = o.optString("rank");
			item.nickname = o.optString("nickname");
			item.score = o.optString("score");
			rank.rankList.add(item);
		}
		return rank;
	}
}
