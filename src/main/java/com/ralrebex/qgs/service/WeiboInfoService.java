/*
 * Asks the column host for the Weibo details of one character and returns the raw JSON text.
 * getWeiboInfo lists Action, weibo_id and weibo_type and passes them to URLHelper.getParamsString,
 * which appends the common client parameters and the signflag. It then sends the GET through a new
 * HttpClient; the singleton holds no state.
 */
package com.ralrebex.qgs.service;

import android.content.Context;

import com.ralrebex.qgs.model.Parameter;
import com.ralrebex.qgs.net.HttpClient;
import com.ralrebex.qgs.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * get the weibo info of a charactor of a column from server.
 */
public class WeiboInfoService {
	public static final String TAG = "WeiboInfoService";
	private static WeiboInfoService instance;

	private WeiboInfoService()
	{ }

	public static synchronized WeiboInfoService getService()
	{
		if(instance==null)
		{
			instance = new WeiboInfoService();
		}
		return instance;
	}

	/**
	 * get the weibo info of a charactor.
	 * @param context
	 * 		context.
	 * @param weiboID
	 * 		the weibo id of the charactor.
	 * @param weiboType
	 * 		the weibo type: "sina" or "qq".
	 * @return
	 * 		the raw json of the server.
	 * @throws Exception
	 */
	public String getWeiboInfo(Context context, String weiboID, String weiboType) throws Exception
	{
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter action = new Parameter();
		action.setName("Action");
		action.setValue("weiboInfo");
		params.add(action);

		// Null values are not filtered here, so a null weiboID still goes out as an empty
		// "weibo_id=" in the query.
		Parameter pWeiboId = new Parameter();
		pWeiboId.setName("weibo_id");
		pWeiboId.setValue(weiboID);
		params.add(pWeiboId);

		Parameter pWeiboType = new Parameter();
		pWeiboType.setName("weibo_type");
		pWeiboType.setValue(weiboType);
		params.add(pWeiboType);

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		return client.httpGet(URLHelper.HOST_COLUMN, paramsString);
	}
}
