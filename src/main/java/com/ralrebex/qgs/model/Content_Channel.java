/*
 * A plain Serializable record of one content item, filled field by field in
 * ContentChannels.json2ContentChannels from each element of channel_list.
 */
package com.ralrebex.qgs.model;

import java.io.Serializable;

/**
 * One content item of a tag's channel: a news, a weibo, a video...
 */
public class Content_Channel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String channel_id;
	public String feed_id;
	public String title;
	/** "yyyy-MM-dd HH:mm:ss" */
	public String time;
	public String source_name;
	/** The url of the source's icon. */
	public String source_image_id;
	/** The url of the cover picture, or "". */
	public String cover;
}
