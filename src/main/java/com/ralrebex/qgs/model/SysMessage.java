/*
 * A plain Serializable message holder. SysMessages.json2SysMessages fills every field except
 * userId, which stays null.
 */
package com.ralrebex.qgs.model;

import java.io.Serializable;

/**
 * A system message. actionType 1 points to the column actionId, 2 to the interactive activity
 * actionId (served from apiDomain).
 */
public class SysMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public String noticeId;
	public String content;
	public int actionType;
	public String actionId;
	public String apiDomain;
	public String userId;
}
