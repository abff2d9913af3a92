/*
 * Maps one comment object of the server's answer onto plain fields; Comments.json2Comments calls
 * it for each element of commentList.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One comment: who wrote it, its text and picture, when and from where, and the reply to it.
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String nickName;
	public String headImg;
	public String content;
	public String img;
	/** "yyyy-MM-dd HH:mm:ss". */
	public String time;
	public String source;
	public String replyContent;
	public String replyImg;

	/**
	 * Every field is read with optString, so a missing key gives an empty string rather than null;
	 * a comment without a reply has an empty replyContent and replyImg.
	 */
	public static Comment json2Comment(Context context, JSONObject json) {
		Comment c = new Comment();
		c.id = json.optString("id");
		c.nickName = json.optString("nickName");
		c.headImg = json.optString("headImg");
		c.content = json.optString("content");
		c.img = json.optString("img");
		c.time = json.optString("time");
		c.source = json.optString("source");
		c.replyContent = json.optString("replyContent");
		c.replyImg = json.optString("replyImg");
		return c;
	}
}
