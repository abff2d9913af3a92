/*
 * Built from the "result" object of an activity status.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * What the server made of the option the user chose: right or wrong, and the score it earned.
 */
public class ActionResult {
	public boolean correct;
	public String score;

	public static ActionResult json2ActionResult(Context context, JSONObject json) {
		ActionResult result = new ActionResult();
		// Only the string "1" counts as correct; a missing key gives "" and so false.
		result.correct = "1".equals(json.optString("correct"));
		result.score = json.optString("score");
		return result;
	}
}
