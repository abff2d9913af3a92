/*
 * Parses the two names that locate an activity's template images; both are read with optString, so
 * a missing key gives an empty string, not null.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Where an activity's template images lie: <files>/<templet_id>/<file_name>/.
 */
public class PreloadData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String templet_id;
	public String file_name;

	/**
	 * @param json
	 * 		an object with "templet_id" and "file_name".
	 */
	public static PreloadData json2PreloadData(Context context, JSONObject json) {
		PreloadData data = new PreloadData();
		data.templet_id = json.optString("templet_id");
		data.file_name = json.optString("file_name");
		return data;
	}
}
