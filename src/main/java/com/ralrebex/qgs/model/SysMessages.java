/*
 * Parses the home screen's status poll. The counters and the shown column's activity are read
 * straight from the response, and each element of messageList becomes a SysMessage. All string
 * fields use optString, so missing keys give empty strings rather than null.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The status the home screen polls: the unread count, the messages new since the last poll, the
 * recommended column ids, and the interactive activity of the column shown (status 0 none,
 * 1 not started, 2 going on, 3 finished, 4 paused).
 */
public class SysMessages {
	public String timeStamp;
	public String count;
	public String recommendTVIds;
	public String columnId;
	public String columnActivityId;
	public int columnActivityStatus;
	public String columnActivityDesc;
	/** "1": open the activity by itself when it starts. */
	public String activity_enter;
	public String apiDomain;
	public List<SysMessage> messageList = new ArrayList<SysMessage>();

	/**
	 * @param response
	 * 		the "Response" object of the status poll.
	 */
	public static SysMessages json2SysMessages(Context context, JSONObject response) {
		SysMessages s = new SysMessages();
		s.timeStamp = response.optString("timeStamp");
		// count is kept as text; when the poll omits it, it is an empty string, not "0".
		s.count = response.optString("count");
		s.recommendTVIds = response.optString("recommendTVIds");
		s.columnId = response.optString("columnId");
		s.columnActivityId = response.optString("columnActivityId");
		// A missing or non-numeric columnActivityStatus reads as 0, the no-activity state.
		s.columnActivityStatus = response.optInt("columnActivityStatus");
		s.columnActivityDesc = response.optString("columnActivityDesc");
		s.activity_enter = response.optString("activity_enter");
		s.apiDomain = response.optString("apiDomain");
		// A missing messageList leaves the list empty, so a poll without new messages still gives
		// a usable object.
		JSONArray list = response.optJSONArray("messageList");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			// userId is not read from the message objects, so it stays null on every SysMessage
			// built by this loop.
			SysMessage m = new SysMessage();
			m.noticeId = o.optString("noticeId");
			m.content = o.optString("content");
			m.actionType = o.optInt("actionType");
			m.actionId = o.optString("actionId");
			m.apiDomain = o.optString("apiDomain");
			s.messageList.add(m);
		}
		return s;
	}
}
