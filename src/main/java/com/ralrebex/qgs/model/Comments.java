/*
 * Turns a commentList array into Comment objects, keeping the server's order;
 * TVColumn.json2TVColumn calls it with its comments part.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a column, newest first. commentList is never null.
 */
public class Comments implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<Comment> commentList = new ArrayList<Comment>();

	/**
	 * @param response
	 * 		an object with commentList (the "Response" of tvColumnComments, or a column's part);
	 * 		null gives no comments.
	 */
	public static Comments json2Comments(Context context, JSONObject response) {
		Comments c = new Comments();
		// A null response, or a commentList that is missing or not an array, leaves list null, so
		// the loop is skipped and an empty list is returned.
		JSONArray list = response == null ? null : response.optJSONArray("commentList");
		for (int i = 0; list != null && i < list.length(); i++) {
			c.commentList.add(Comment.json2Comment(context, list.optJSONObject(i)));
		}
		return c;
	}
}
