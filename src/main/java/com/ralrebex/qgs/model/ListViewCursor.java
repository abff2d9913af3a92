/*
 * A plain pair of ints with no logic; both start at 0.
 */
package com.ralrebex.qgs.model;

/**
 * Where a list view was scrolled to: its last visible row and its row count.
 */
public class ListViewCursor {
	public int lastItem;
	public int totalItemCount;
}
