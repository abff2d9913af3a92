/*
 * A plain holder with no logic; unlike most models here it is not Serializable.
 */
package com.ralrebex.qgs.model;

/**
 * The interactive-activity ball of a column page (kept as the ball's tag): the activity it opens
 * and the image it shows (0 when hidden).
 */
public class InteractiveEntry {
	public String activityId;
	public String apiDomain;
	public int resourceId;
}
