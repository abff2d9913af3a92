/*
 * Holds one option's id and name as parsed by ActionStatus.
 */
package com.ralrebex.qgs.model;

/**
 * One option of an activity's question.
 */
public class ActionOption {
	public String id;
	public String name;
}
