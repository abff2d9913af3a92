/*
 * Parses a column's infoItems object: its timeStamp and, through
 * TVColumnInfoTags.json2TVColumnInfoTags, its list of tags.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The live info stream of a column: its tags, newest first.
 */
public class TVColumnInfoItems implements Serializable {
	private static final long serialVersionUID = 1L;
	/** The server time of the answer, "yyyy-MM-dd HH:mm:ss". */
	public String timeStamp;
	public TVColumnInfoTags tags = new TVColumnInfoTags();

	/**
	 * @param json
	 * 		timeStamp and tags; null gives an empty stream.
	 */
	public static TVColumnInfoItems json2TVColumnInfoItems(Context context, JSONObject json) {
		TVColumnInfoItems items = new TVColumnInfoItems();
		// With a null object, timeStamp stays null while tags keeps its empty default, so only
		// tags is sure to be set.
		if (json != null) {
			items.timeStamp = json.optString("timeStamp");
			items.tags = TVColumnInfoTags.json2TVColumnInfoTags(context, json.optJSONObject("tags"));
		}
		return items;
	}
}
