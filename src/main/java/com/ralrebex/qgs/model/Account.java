/*
 * Holds the signed-in user's id and nickname, the latest seen notice id, and three check flags.
 */
package com.ralrebex.qgs.model;

/**
 * The signed-in user, kept by the application.
 */
public class Account {
	public String userId;
	public String nickName;
	/** The latest system message seen. */
	public String noticeId;
	public boolean isSweiboCheck;
	public boolean isQweibocheck;
	public boolean isQZonecheck;
}
