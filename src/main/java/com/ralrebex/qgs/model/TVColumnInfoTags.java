/*
 * Turns an infoList array into TVColumnInfoTag items in server order; TVColumnInfoItems calls it
 * with its tags object.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The tags of an info stream. infoList is never null.
 */
public class TVColumnInfoTags implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<TVColumnInfoTag> infoList = new ArrayList<TVColumnInfoTag>();

	/**
	 * @param json
	 * 		an object with infoList; null gives no tags.
	 */
	public static TVColumnInfoTags json2TVColumnInfoTags(Context context, JSONObject json) {
		TVColumnInfoTags tags = new TVColumnInfoTags();
		// A null object, or an infoList that is missing or not an array, leaves list null, so the
		// loop is skipped and an empty list comes back.
		JSONArray list = json == null ? null : json.optJSONArray("infoList");
		for (int i = 0; list != null && i < list.length(); i++) {
			tags.infoList.add(TVColumnInfoTag.json2TVColumnInfoTag(context, list.optJSONObject(i)));
		}
		return tags;
	}
}
