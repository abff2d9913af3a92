/*
 * Parses one play data label. The fields are private with getters only, so json2PlayData is the
 * only place that gives them values; a PlayData made with new keeps them null and 0.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A label under a column's introduction: type 1 opens url in a web page, type 2 the column's
 * period videos.
 */
public class PlayData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String url;
	private int type;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	public static PlayData json2PlayData(Context context, JSONObject json) {
		PlayData p = new PlayData();
		p.name = json.optString("name");
		p.url = json.optString("url");
		// A missing or non-numeric type reads as 0, which is neither the web page kind nor the
		// period videos kind.
		p.type = json.optInt("type");
		return p;
	}
}
