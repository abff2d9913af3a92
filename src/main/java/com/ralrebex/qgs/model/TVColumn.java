/*
 * Parses a full column object into one TVColumn and its nested parts. The flat fields are read
 * with optString and optBoolean, so missing ones become empty strings or false. The infoItems,
 * comments and votes objects each go to their own parser, and the groups and playDataList arrays
 * are parsed element by element in server order. isRecommend is never set here;
 * TVColumns.json2TVColumns sets it for its list.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One programme (column) of a TV channel, with its live info stream, comments, votes, groups of
 * goods and play data. A blank one (new TVColumn()) stands for a page still loading; its parts are
 * empty, never null.
 */
public class TVColumn implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String tvId;
	public String tvName;
	public String name;
	/** Start and end, "yyyy-MM-dd HH:mm:ss". */
	public String begin;
	public String end;
	/** The server time of the answer, "yyyy-MM-dd HH:mm:ss". */
	public String timeStamp;
	public String imageUrl;
	/** The introduction shown before the column starts. */
	public String preData;
	public String video_url;
	public String video_copy_right;
	/** True for a column of the recommend list, false for one opened on its own. */
	public boolean isRecommend;
	public boolean attentionable;
	public boolean isAttention;
	public boolean isOrder;
	public TVColumnInfoItems infoItems = new TVColumnInfoItems();
	public Comments comments = new Comments();
	public Votes votes = new Votes();
	public List<GroupColumnInfoTag> groups = new ArrayList<GroupColumnInfoTag>();
	public List<PlayData> playDataList = new ArrayList<PlayData>();

	/**
	 * @param json
	 * 		a column; the parts it lacks stay empty.
	 */
	public static TVColumn json2TVColumn(Context context, JSONObject json) {
		TVColumn c = new TVColumn();
		c.id = json.optString("id");
		c.tvId = json.optString("tvId");
		c.tvName = json.optString("tvName");
		c.name = json.optString("name");
		c.begin = json.optString("begin");
		c.end = json.optString("end");
		c.timeStamp = json.optString("timeStamp");
		c.imageUrl = json.optString("imageUrl");
		c.preData = json.optString("preData");
		c.video_url = json.optString("video_url");
		c.video_copy_right = json.optString("video_copy_right");
		// A missing key reads as false for each of these three flags.
		c.attentionable = json.optBoolean("attentionable");
		c.isAttention = json.optBoolean("isAttention");
		c.isOrder = json.optBoolean("isOrder");
		// The infoItems and comments parsers turn a missing object, passed as null, into an empty
		// part; Votes.json2Votes likewise gets null when votes is missing.
		c.infoItems = TVColumnInfoItems.json2TVColumnInfoItems(context, json.optJSONObject("infoItems"));
		c.comments = Comments.json2Comments(context, json.optJSONObject("comments"));
		c.votes = Votes.json2Votes(context, json.optJSONObject("votes"));
		// groups and playDataList are added to the lists made by the field initialisers, so a
		// missing array leaves them empty, not null.
		JSONArray list = json.optJSONArray("groups");
		for (int i = 0; list != null && i < list.length(); i++) {
			c.groups.add(GroupColumnInfoTag.json2GroupColumnInfoTag(context, list.optJSONObject(i)));
		}
		list = json.optJSONArray("playDataList");
		for (int i = 0; list != null && i < list.length(); i++) {
			c.playDataList.add(PlayData.json2PlayData(context, list.optJSONObject(i)));
		}
		return c;
	}
}
