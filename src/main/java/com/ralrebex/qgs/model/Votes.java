/*
 * Builds the votes of a column from the server's json by handing each entry of voteList to
 * Vote.json2Vote, in array order.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The votes of a column; the home screen shows the first. voteList is never null.
 */
public class Votes implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<Vote> voteList = new ArrayList<Vote>();

	/**
	 * @param json
	 * 		an object with voteList; null gives no votes.
	 */
	public static Votes json2Votes(Context context, JSONObject json) {
		Votes v = new Votes();
		// A null json and a missing voteList both leave the list empty instead of failing.
		JSONArray list = json == null ? null : json.optJSONArray("voteList");
		for (int i = 0; list != null && i < list.length(); i++) {
			v.voteList.add(Vote.json2Vote(context, list.optJSONObject(i)));
		}
		return v;
	}
}
