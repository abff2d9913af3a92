/*
 * Fetches the offer apps off the main thread and reports to the settings screen's handler exactly
 * once, whatever happens.
 */
package com.ralrebex.qgs.runnable;

import android.os.Message;

import com.ralrebex.qgs.activity.SettingAppOfferActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.OfferApps;
import com.ralrebex.qgs.service.SettingService;
import com.ralrebex.qgs.util.Constants;

import org.json.JSONObject;

/**
 * Loads the offer apps and posts 11 (obj OfferApps) to the activity's handler, or 12 on failure.
 */
public class AppOfferRunnable implements Runnable {
	private SettingAppOfferActivity activity;

	public AppOfferRunnable(SettingAppOfferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = new Message();
		// The message starts as the failure, so an exception or a result-code other than "0" sends
		// it unchanged.
		msg.what = Constants.MSG_HANDLER_FAILED_GET_DATA;
		try {
			String ret = SettingService.getService().getOfferApps(activity);
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			if ("0".equals(response.getString("result-code"))) {
				msg.what = Constants.MSG_HANDLER_SUCCESS_GET_DATA;
				msg.obj = OfferApps.json2OfferApps(activity, response);
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		activity.handler.sendMessage(msg);
	}
}
