/*
 * Parses one page of a tag's content list and drops the items whose title is empty. originalLength
 * still counts every item, so the server's page size stays known even when filtering shrinks the
 * list.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the contents of a tag.
 */
public class ContentChannels {
	/** The server time of the first page; the following pages are asked with it. */
	public String timeStamp;
	public List<Content_Channel> contentChannelList = new ArrayList<Content_Channel>();
	/** How many items the server sent, before the ones without a title were left out. */
	public int originalLength;

	/**
	 * Unlike most parsers here, timeStamp and channel_list are required: getString and
	 * getJSONArray throw JSONException when they are missing.
	 */
	public static ContentChannels json2ContentChannels(Context context, JSONObject response) throws Exception {
		ContentChannels channels = new ContentChannels();
		channels.timeStamp = response.getString("timeStamp");
		JSONArray list = response.getJSONArray("channel_list");
		channels.originalLength = list.length();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Content_Channel c = new Content_Channel();
			c.channel_id = o.optString("channel_id");
			c.feed_id = o.optString("feed_id");
			c.title = o.optString("title");
			c.time = o.optString("time");
			c.source_name = o.optString("source_name");
			c.source_image_id = o.optString("source_image_id");
			c.cover = o.optString("cover");
			// optString gives an empty string for a missing title, so untitled items never reach
			// the list. Example: with 10 items sent and 2 of them untitled, originalLength is 10
			// and the list holds 8.
			if (c.title.length() > 0) {
				channels.contentChannelList.add(c);
			}
		}
		return channels;
	}
}
