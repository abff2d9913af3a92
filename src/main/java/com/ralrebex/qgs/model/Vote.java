/*
 * Holds one vote and builds it from the server's json. Options are added in array order, one
 * VoteOption per entry, and the list starts empty, so a vote with no options still has a list.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One vote: open from startTime to endTime ("yyyy-MM-dd HH:mm:ss"); the user may still give
 * voteLimitNum votes and has chosen the options in userVoteIds (comma separated).
 */
public class Vote implements Serializable {
	private static final long serialVersionUID = 1L;
	public String voteId;
	public String title;
	public String startTime;
	public String endTime;
	public int voteLimitNum;
	public String userVoteIds;
	public List<VoteOption> optionList = new ArrayList<VoteOption>();

	/**
	 * The opt getters turn a missing key into an empty string or 0 instead of an exception. The
	 * context is not used here.
	 */
	public static Vote json2Vote(Context context, JSONObject json) {
		Vote v = new Vote();
		v.voteId = json.optString("voteId");
		v.title = json.optString("title");
		v.startTime = json.optString("startTime");
		v.endTime = json.optString("endTime");
		v.voteLimitNum = json.optInt("voteLimitNum");
		v.userVoteIds = json.optString("userVoteIds");
		JSONArray list = json.optJSONArray("optionList");
		// The null check is part of the loop test, so a missing optionList leaves optionList
		// empty.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			VoteOption option = new VoteOption();
			option.optionId = o.optString("optionId");
			option.content = o.optString("content");
			option.rate = o.optString("rate");
			v.optionList.add(option);
		}
		return v;
	}
}
