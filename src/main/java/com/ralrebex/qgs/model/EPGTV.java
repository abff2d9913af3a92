/*
 * Parses one channel of the programme guide and uses TVColumns only as a container. Each element
 * of columns goes through EPGColumn.json2EPGColumn and is added in server order; the container's
 * timeStamp and columnsIds stay null.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A channel of the programme guide with its columns (EPGColumn) from the asked time on: the one
 * on air first, then the next ones.
 */
public class EPGTV {
	public String id;
	public String name;
	/** Icon of the channel. */
	public String img;
	public TVColumns columns = new TVColumns();

	public static EPGTV json2EPGTV(Context context, JSONObject json) {
		EPGTV tv = new EPGTV();
		tv.id = json.optString("id");
		tv.name = json.optString("name");
		tv.img = json.optString("img");
		JSONArray list = json.optJSONArray("columns");
		for (int i = 0; list != null && i < list.length(); i++) {
			tv.columns.columns.add(EPGColumn.json2EPGColumn(context, list.optJSONObject(i)));
		}
		return tv;
	}
}
