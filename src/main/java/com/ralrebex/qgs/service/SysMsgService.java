/*
 * Builds the system message requests and sends them by GET to URLHelper.HOST_USER. Parameters go
 * through ColumnService.add, so null or empty values are left out. getStatus passes failures up as
 * exceptions, which the polling loop catches; getOutNotices catches them itself and returns null.
 */
package com.ralrebex.qgs.service;

import android.content.Context;

import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.Parameter;
import com.ralrebex.qgs.net.HttpClient;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * System messages: the status the home screen polls and the notices shown while the app is
 * closed. Each call returns the raw answer of the server.
 */
public class SysMsgService {
	public static final String TAG = "SysMsgService";
	private static SysMsgService instance;

	private SysMsgService()
	{ }

	public static synchronized SysMsgService getService()
	{
		if(instance==null)
		{
			instance = new SysMsgService();
		}
		return instance;
	}

	/**
	 * The status: unread count after the message noticeId, messages new since timeStamp, the
	 * recommended ids and the interactive activity of the column columnId.
	 */
	public String getStatus(Context context, String columnId, String noticeId, String timeStamp) throws Exception
	{
		List<Parameter> params = new ArrayList<Parameter>();
		// Action goes through the same helper; its value is never empty, so it is always sent.
		ColumnService.add(params, "Action", "sysMsgStatus");
		ColumnService.add(params, "tv_column_id", columnId);
		ColumnService.add(params, "notice_id", noticeId);
		ColumnService.add(params, "timeStamp", timeStamp);
		String paramsString = URLHelper.getParamsString(context,params,true);
		return new HttpClient().httpGet(URLHelper.HOST_USER, paramsString);
	}

	/**
	 * The notices for the closed app, after the latest message seen.
	 * @return
	 * 		the raw answer, or null when the request failed.
	 */
	public String getOutNotices(Context context)
	{
		List<Parameter> params = new ArrayList<Parameter>();
		ColumnService.add(params, "Action", "outNotices");
		// Reads the latest message id kept in preferences under "key_msg_latest". With none saved
		// the default is empty, so notice_id is left out.
		ColumnService.add(params, "notice_id", PreferenceUtil.getInstance(context).getString("key_msg_latest", ""));
		try {
			String paramsString = URLHelper.getParamsString(context,params,true);
			return new HttpClient().httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			Console.printStackTrace(e);
			// Returning null means the caller checks for null instead of catching.
			return null;
		}
	}
}
