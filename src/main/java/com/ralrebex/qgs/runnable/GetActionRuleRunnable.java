/*
 * Fetches the rule of one activity by id and hands the parsed ActionRule to the handler. Only
 * success sends a message. A failed request, a result-code other than success or a parse error is
 * only logged, and the receiver gets nothing.
 */
package com.ralrebex.qgs.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.ActionRule;
import com.ralrebex.qgs.service.ActionService;
import com.ralrebex.qgs.util.Constants;

import org.json.JSONObject;

/**
 * Fetches an activity's rule and posts 100 (obj ActionRule) to the handler; nothing on failure.
 */
public class GetActionRuleRunnable implements Runnable {
	private static final String TAG = "GetActionRuleRunnable";
	private Context context;
	private String id;
	private Handler handler;

	public GetActionRuleRunnable(Context context, String id, Handler handler) {
		this.context = context;
		this.id = id;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			String ret = ActionService.getService().getActionRule(context, id);
			JSONObject response = new JSONObject(ret).getJSONObject(Constants.KEY_RESPONSE);
			if (Constants.VALUE_RESULT_CODE_SUCCESS.equals(response.getString(Constants.KEY_RESULTE_CODE))) {
				// obtainMessage(what, obj) leaves arg1 and arg2 at 0.
				handler.sendMessage(handler.obtainMessage(Constants.MSG_HANDLER_SUCCESS_GET_ACTION,
						ActionRule.json2ActionRule(context, response)));
			}
		} catch (Exception e) {
			Console.e(TAG, "rule of " + id + ": " + e);
		}
	}
}
