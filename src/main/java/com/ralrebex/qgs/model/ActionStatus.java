/*
 * Turns a status answer into plain fields, a list of options, an optional ActionResult, and
 * PreloadData parsed from the same response object.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of an interactive activity for this user: 1 not started, 2 going on, 3 finished;
 * the question of the current step and its options (none when there is nothing to answer),
 * and the result of the option just sent (null when none was sent).
 */
public class ActionStatus {
	public String id;
	public String name;
	public int status;
	public String itemId;
	/** "round" or "rect": the shape of the activity's template. */
	public String style;
	public String step;
	public String question;
	public String totalScore;
	public List<ActionOption> options = new ArrayList<ActionOption>();
	public ActionResult result;
	public PreloadData preload;

	/**
	 * @param response
	 * 		the "Response" object of the server's answer.
	 */
	public static ActionStatus json2ActionStatus(Context context, JSONObject response) throws JSONException {
		ActionStatus s = new ActionStatus();
		s.id = response.optString("id");
		s.name = response.optString("name");
		// optInt gives 0 when status is missing or not a number, which is outside 1 to 3.
		s.status = response.optInt("status");
		s.itemId = response.optString("item_id");
		s.style = response.optString("style");
		s.step = response.optString("step");
		s.question = response.optString("question");
		s.totalScore = response.optString("total_score");
		JSONArray list = response.optJSONArray("options");
		// A missing "options" array leaves options empty. An element that is not an object makes
		// getJSONObject throw JSONException.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			ActionOption option = new ActionOption();
			option.id = o.optString("id");
			option.name = o.optString("name");
			s.options.add(option);
		}
		// result stays null unless the key is present; a present value that is not an object
		// throws JSONException.
		if (response.has("result")) {
			s.result = ActionResult.json2ActionResult(context, response.getJSONObject("result"));
		}
		// PreloadData reads the whole response, not a sub-object of it.
		s.preload = PreloadData.json2PreloadData(context, response);
		return s;
	}
}
