/*
 * Holds the rule text from "description", or "" when that key is missing.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * The rule of an interactive activity, as its rule page shows it.
 */
public class ActionRule {
	public String description;

	/**
	 * @param response
	 * 		the "Response" object of the server's answer.
	 */
	public static ActionRule json2ActionRule(Context context, JSONObject response) {
		ActionRule rule = new ActionRule();
		rule.description = response.optString("description");
		return rule;
	}
}
