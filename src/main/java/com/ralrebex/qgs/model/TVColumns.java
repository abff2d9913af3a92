/*
 * Parses the home screen's recommend answer into TVColumn objects and marks each one as
 * recommended. EPGTV also uses this class, but only as a bare container for its guide columns.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended columns of the home screen. columns is never null.
 */
public class TVColumns {
	/** The server time of the answer, "yyyy-MM-dd HH:mm:ss". */
	public String timeStamp;
	/** The ids of the recommended columns, comma separated. */
	public String columnsIds;
	public List<TVColumn> columns = new ArrayList<TVColumn>();

	/**
	 * @param response
	 * 		the "Response" object: timeStamp, columnsIds and columns (each a TVColumn).
	 * 		Every column of this list is a recommended one.
	 */
	public static TVColumns json2TVColumns(Context context, JSONObject response) {
		TVColumns c = new TVColumns();
		c.timeStamp = response.optString("timeStamp");
		// columnsIds is kept as the raw comma separated text and is not split here.
		c.columnsIds = response.optString("columnsIds");
		JSONArray list = response.optJSONArray("columns");
		for (int i = 0; list != null && i < list.length(); i++) {
			TVColumn column = TVColumn.json2TVColumn(context, list.optJSONObject(i));
			// json2TVColumn never sets isRecommend, so it is set here after parsing; without this
			// line every column in the list would read false.
			column.isRecommend = true;
			c.columns.add(column);
		}
		return c;
	}
}
