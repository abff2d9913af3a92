/*
 * Parses one object of a column's groups array: its id, the id of its cover item, and each item
 * through TVColumnInfoTag.json2TVColumnInfoTag.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of goods or videos of a column. Its first item (coverId) stands for it in the info
 * stream; groupId -1 is the column's period videos.
 */
public class GroupColumnInfoTag implements Serializable {
	private static final long serialVersionUID = 1L;
	public int groupId;
	public String coverId;
	public List<TVColumnInfoTag> items = new ArrayList<TVColumnInfoTag>();

	public static GroupColumnInfoTag json2GroupColumnInfoTag(Context context, JSONObject json) {
		GroupColumnInfoTag g = new GroupColumnInfoTag();
		// optInt gives 0 for a missing groupId, so a group sent without one looks like group 0.
		g.groupId = json.optInt("groupId");
		g.coverId = json.optString("coverId");
		// A missing items array leaves the group with no items, in server order otherwise.
		JSONArray list = json.optJSONArray("items");
		for (int i = 0; list != null && i < list.length(); i++) {
			g.items.add(TVColumnInfoTag.json2TVColumnInfoTag(context, list.optJSONObject(i)));
		}
		return g;
	}
}
