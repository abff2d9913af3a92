/*
 * A plain holder, not Serializable, filled by SysOutMessages.json2SysOutMessages from each
 * messageList element.
 */
package com.ralrebex.qgs.model;

/**
 * One message shown while the app is closed; act is its action type (see SysMessage).
 */
public class SysOutMessage {
	public String noticeId;
	public String actionId;
	public String content;
	public int act;
	public String userId;
}
