/*
 * Fetches Weibo character info for a WeiboCharactorInfoActivity and reports back only through that
 * activity's handler. run picks a path once from fromLocal. The local path does nothing, so
 * results come only from loadServer, which calls WeiboInfoService, parses the reply and posts
 * either MSG_HANDLER_SUCCESS_GET_DATA carrying the parsed object or MSG_HANDLER_FAILED_GET_DATA.
 */
package com.ralrebex.qgs.runnable;

import android.os.Message;

import com.ralrebex.qgs.activity.WeiboCharactorInfoActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.WeiboCharactorInfo;
import com.ralrebex.qgs.service.WeiboInfoService;
import com.ralrebex.qgs.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboInfoRunnable implements BaseRunnable{
	
	private WeiboCharactorInfoActivity activity;
	private boolean fromLocal;
	String weiboID;
	String weiboType;
	
	/**
	 * weiboID and weiboType are passed unchanged to WeiboInfoService.getWeiboInfo.
	 */
	public WeiboInfoRunnable(WeiboCharactorInfoActivity activity, boolean fromLocal, String weiboID, String weiboType) {
		this.activity = activity;
		this.fromLocal = fromLocal;
		this.weiboID = weiboID;
		this.weiboType = weiboType;
	}

	@Override
	public void run() {
		if (fromLocal) {
			loadLocal();
		} else {
			loadServer();
		}
	}

	@Override
	public void loadLocal() {
		
	}

	@Override
	public void loadServer() {	
		String ret = null;
		WeiboInfoService service = WeiboInfoService.getService();
		try {
			ret = service.getWeiboInfo(activity, weiboID, weiboType);
			Console.print("ret:" + ret);
		} catch (Exception e) {
		    // One 12 for the failure; the null branch below is not reached.
		    activity.handler.sendEmptyMessage(Constants.MSG_HANDLER_FAILED_GET_DATA);
		    return;
		}
		
		if (ret != null) {
			JSONObject json = null;
			try {
				json = new JSONObject(ret);
				JSONObject response = json.getJSONObject("Response");
				if (response != null) {
					String returnCode = response.getString("result-code");
					// Only the exact string "0" counts as success, so "00" or " 0" take the
					// failure branch.
					if (returnCode != null && "0".equals(returnCode)) {
						WeiboCharactorInfo infos = WeiboCharactorInfo.json2WeiboInfo(activity, response);
						// When json2WeiboInfo returns null no message is sent, so the activity
						// receives neither success nor failure.
						if (infos != null) {
							Message msg = new Message();
							msg.what = Constants.MSG_HANDLER_SUCCESS_GET_DATA;
							msg.obj = infos;
							activity.handler.sendMessage(msg);
						}
					} else {
						activity.handler.sendEmptyMessage(Constants.MSG_HANDLER_FAILED_GET_DATA);
					}
				} else {
					activity.handler.sendEmptyMessage(Constants.MSG_HANDLER_FAILED_GET_DATA);
				}
			} catch (JSONException e) {
				// A malformed body, a missing Response object or a missing result-code each throw
				// JSONException and end here.
				activity.handler.sendEmptyMessage(Constants.MSG_HANDLER_FAILED_GET_DATA);
			}
		} else {
			activity.handler.sendEmptyMessage(Constants.MSG_HANDLER_FAILED_GET_DATA);
		}
	}

	@Override
	public void save() {
		
	}

}
