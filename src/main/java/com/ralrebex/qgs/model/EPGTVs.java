/*
 * Parses the whole programme guide answer: timeStamp is read as a string, and each element of
 * tvList is handed to EPGTV.json2EPGTV in order.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The programme guide: every channel with its columns. tvList is never null.
 */
public class EPGTVs {
	/** The time the guide is for, "yyyy-MM-dd HH:mm:ss". */
	public String timeStamp;
	public List<EPGTV> tvList = new ArrayList<EPGTV>();

	/**
	 * @param response
	 * 		the "Response" object: timeStamp and tvList (each an EPGTV).
	 */
	public static EPGTVs json2EPGTVs(Context context, JSONObject response) {
		EPGTVs tvs = new EPGTVs();
		// A missing timeStamp gives an empty string, and a missing tvList gives a guide with no
		// channels.
		tvs.timeStamp = response.optString("timeStamp");
		JSONArray list = response.optJSONArray("tvList");
		for (int i = 0; list != null && i < list.length(); i++) {
			tvs.tvList.add(EPGTV.json2EPGTV(context, list.optJSONObject(i)));
		}
		return tvs;
	}
}
