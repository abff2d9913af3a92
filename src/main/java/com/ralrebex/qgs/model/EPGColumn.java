/*
 * Extends TVColumn with the guide's own fields and parses one guide column object; EPGTV and
 * EPGIdentify call it for each column they list.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * A column as the programme guide and the identification show it: with its poster, its channel's
 * icon and the state of its interactive activity.
 */
public class EPGColumn extends TVColumn {
	private static final long serialVersionUID = 1L;
	/** Poster of the column. */
	public String img;
	/** Icon of its channel. */
	public String imgTV;
	/** 1 activity about to start, 2 going on, 3 ended; anything else: no activity. */
	public int activeStatus;

	/**
	 * Fills only the base fields the guide sends, so infoItems, comments, votes, groups and
	 * playDataList stay the empty defaults of TVColumn. A missing activeStatus reads as 0, which
	 * means no activity.
	 */
	public static EPGColumn json2EPGColumn(Context context, JSONObject json) {
		EPGColumn c = new EPGColumn();
		c.id = json.optString("id");
		c.tvId = json.optString("tvId");
		c.tvName = json.optString("tvName");
		c.name = json.optString("name");
		c.begin = json.optString("begin");
		c.end = json.optString("end");
		c.img = json.optString("img");
		c.imgTV = json.optString("imgTV");
		c.activeStatus = json.optInt("activeStatus");
		return c;
	}
}
