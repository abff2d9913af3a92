/*
 * Parses the closed-app message answer: the interval before the next poll, and each element of
 * messageList as a SysOutMessage in order.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages shown while the app is closed, and when to ask again (noticeTime, in seconds).
 */
public class SysOutMessages {
	/**
	 * 600 seconds, that is ten minutes, is used when the server sends no interval.
	 */
	public long noticeTime = 600;
	public List<SysOutMessage> messageList = new ArrayList<SysOutMessage>();

	/**
	 * @param response
	 * 		the "Response" object: noticeTime and messageList.
	 */
	public static SysOutMessages json2SysOutMessages(Context context, JSONObject response) {
		SysOutMessages s = new SysOutMessages();
		// The current value is passed as the fallback, so 600 is kept when noticeTime is missing
		// or not a number; a sent 0 or negative value is kept as it is.
		s.noticeTime = response.optLong("noticeTime", s.noticeTime);
		JSONArray list = response.optJSONArray("messageList");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			SysOutMessage m = new SysOutMessage();
			m.noticeId = o.optString("noticeId");
			m.actionId = o.optString("actionId");
			m.content = o.optString("content");
			m.act = o.optInt("act");
			m.userId = o.optString("userId");
			s.messageList.add(m);
		}
		return s;
	}
}
