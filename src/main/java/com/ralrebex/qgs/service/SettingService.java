/*
 * Builds the settings requests and sends them by GET to URLHelper.HOST_ADMIN, returning the raw
 * body. Both public calls share request, which always adds the Action and adds content only when
 * it is not null. Failures pass up as exceptions.
 */
package com.ralrebex.qgs.service;

import android.content.Context;

import com.ralrebex.qgs.model.Parameter;
import com.ralrebex.qgs.net.HttpClient;
import com.ralrebex.qgs.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests of the settings screens: the offer apps and the user's feedback.
 */
public class SettingService {
	public static final String TAG = "SettingService";
	private static SettingService instance;

	private SettingService()
	{ }

	public static synchronized SettingService getService()
	{
		if(instance==null)
		{
			instance = new SettingService();
		}
		return instance;
	}

	/**
	 * get the offer apps.
	 * @return
	 * 		the raw response.
	 * @throws Exception
	 * 		no connection exception.
	 */
	public String getOfferApps(Context context) throws Exception
	{
		return request(context, "appOffer", null);
	}

	/**
	 * send the user's feedback.
	 * @param content
	 * 		the text the user wrote.
	 * @return
	 * 		the raw response.
	 * @throws Exception
	 * 		no connection exception.
	 */
	public String sendFeedback(Context context, String content) throws Exception
	{
		return request(context, "feedback", content);
	}

	private String request(Context context, String actionName, String content) throws Exception
	{
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter action = new Parameter();
		action.setName("Action");
		action.setValue(actionName);
		params.add(action);
		// Unlike ColumnService.add, only null is left out, so an empty feedback text is still sent
		// as an empty content field.
		if(content != null)
		{
			Parameter pContent = new Parameter();
			pContent.setName("content");
			pContent.setValue(content);
			params.add(pContent);
		}
		String paramsString = URLHelper.getParamsString(context,params,true);
		// The feedback text travels in the query string of a GET, like the other fields.
		return new HttpClient().httpGet(URLHelper.HOST_ADMIN, paramsString);
	}
}
