/*
 * Parses the answer to an identification upload. confirm and max_time are kept as strings, each
 * element of list becomes an EPGColumn, and an adv object, when present, becomes an Advertising.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer to an identification upload. confirm "1" is final: list holds the programmes heard
 * and adv an advert, if any. Otherwise max_time tells how long (ms) to keep sending audio.
 */
public class EPGIdentify implements Serializable {
	private static final long serialVersionUID = 1L;
	public String confirm;
	public String max_time;
	public List<EPGColumn> list = new ArrayList<EPGColumn>();
	public Advertising adv;

	/**
	 * json2EPGIdentify sets adv only when the answer carries an adv object.
	 */
	public boolean containAdvertising() {
		return adv != null;
	}

	/**
	 * @param response
	 * 		the "Response" object: confirm, max_time, list (each an EPGColumn) and adv.
	 */
	public static EPGIdentify json2EPGIdentify(Context context, JSONObject response) {
		EPGIdentify e = new EPGIdentify();
		e.confirm = response.optString("confirm");
		e.max_time = response.optString("max_time");
		JSONArray list = response.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			e.list.add(EPGColumn.json2EPGColumn(context, list.optJSONObject(i)));
		}
		// optJSONObject gives null for an adv that is missing or not an object; that leaves adv
		// null and containAdvertising false.
		JSONObject adv = response.optJSONObject("adv");
		if (adv != null) {
			e.adv = Advertising.json2Advertising(context, adv);
		}
		return e;
	}
}
