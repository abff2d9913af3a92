/*
 * A plain Serializable holder with no parser. It holds the same coverId and items as
 * GroupColumnInfoTag, but carries the owning columnId where that class has groupId.
 */
package com.ralrebex.qgs.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group handed to the goods and period video screens, with the column it belongs to.
 */
public class GroupColumnInfoTagIntent implements Serializable {
	private static final long serialVersionUID = 1L;
	public String columnId;
	public String coverId;
	public List<TVColumnInfoTag> items = new ArrayList<TVColumnInfoTag>();
}
