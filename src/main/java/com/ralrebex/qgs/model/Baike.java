/*
 * A plain Serializable pair that TVColumnInfoTag.json2TVColumnInfoTag fills from each element of
 * baikeList.
 */
package com.ralrebex.qgs.model;

import java.io.Serializable;

/**
 * One encyclopedia ("baike") entry of a tag: a summary and the page it comes from.
 */
public class Baike implements Serializable {
	private static final long serialVersionUID = 1L;
	public String baikeSum;
	public String baikeUrl;
}
