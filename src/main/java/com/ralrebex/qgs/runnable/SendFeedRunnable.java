/*
 * Sends the user's feedback text and tells the settings screen whether the server took it. The
 * failure code is the default, so an exception or a result-code other than "0" reports failure,
 * and exactly one message is always sent.
 */
package com.ralrebex.qgs.runnable;

import com.ralrebex.qgs.activity.SettingActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.service.SettingService;
import com.ralrebex.qgs.util.Constants;

import org.json.JSONObject;

/**
 * Sends the feedback text and posts 48 (sent) or 49 (failed) to the activity's handler.
 */
public class SendFeedRunnable implements Runnable {
	private SettingActivity activity;
	private String content;

	public SendFeedRunnable(SettingActivity activity, String content) {
		this.activity = activity;
		this.content = content;
	}

	@Override
	public void run() {
		int what = Constants.MSG_HANDLER_FAILED_FEEDBACK;
		try {
			String ret = SettingService.getService().sendFeedback(activity, content);
			if ("0".equals(new JSONObject(ret).getJSONObject("Response").getString("result-code"))) {
				what = Constants.MSG_HANDLER_SUCCESS_FEEDBACK;
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		activity.handler.sendEmptyMessage(what);
	}
}
