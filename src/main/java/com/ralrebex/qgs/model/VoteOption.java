/*
 * Holds one option of a Vote, filled by Vote.json2Vote; rate stays the string the server sent.
 */
package com.ralrebex.qgs.model;

import java.io.Serializable;

/**
 * One option of a vote, with its share of the votes in percent ("0" to "100").
 */
public class VoteOption implements Serializable {
	private static final long serialVersionUID = 1L;
	public String optionId;
	public String content;
	public String rate;
}
