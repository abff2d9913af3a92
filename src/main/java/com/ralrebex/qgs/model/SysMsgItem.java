/*
 * Parses the message list answer into SysMsgItem rows. It reuses SysMessage's fields and adds the
 * sending time, the target column and the new flag, keeping the server's order.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A system message as the message list shows it: when it was sent, whether it is new to the
 * user, and the column it leads to (for an activity, the activity's column).
 */
public class SysMsgItem extends SysMessage {
	private static final long serialVersionUID = 1L;
	public String time;
	public String columnId;
	public boolean isNew;

	/**
	 * @param response
	 * 		the "Response" object of the message list.
	 */
	public static List<SysMsgItem> json2SysMsgItems(Context context, JSONObject response) {
		List<SysMsgItem> items = new ArrayList<SysMsgItem>();
		JSONArray list = response.optJSONArray("messageList");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			// apiDomain and userId are not read here, so they stay null on every item.
			SysMsgItem m = new SysMsgItem();
			m.noticeId = o.optString("noticeId");
			m.content = o.optString("content");
			m.actionType = o.optInt("actionType");
			m.actionId = o.optString("actionId");
			m.time = o.optString("time");
			m.columnId = o.optString("columnId");
			// isNew is true only when the value reads as the text "1"; a missing key, "0" or any
			// other value gives false.
			m.isNew = "1".equals(o.optString("isNew"));
			items.add(m);
		}
		return items;
	}
}
