/*
 * Posts a resource request for a channel and feed and returns the server's raw reply. getResource
 * adds Action=resource, channel_id and feed_id, encodes them with URLHelper.getParamsString, hands
 * any signflag value to LogRecord, then sends the string by HTTP POST.
 */
package com.ralrebex.qgs.service;

import android.content.Context;

import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.Parameter;
import com.ralrebex.qgs.net.HttpClient;
import com.ralrebex.qgs.util.LogRecord;
import com.ralrebex.qgs.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class InfomationService {
	
	public static final String TAG = "InfomationService";
	private static InfomationService	instance;
	
	private InfomationService()
	{ }

	public static synchronized InfomationService getService()
	{
		if(instance==null)
		{
			instance = new InfomationService();
		}
		return instance;
	}
	public String getResource(Context context,String channelId, String feedId) throws Exception
	{
		List<Parameter> params = new ArrayList<Parameter>();

		Parameter action = new Parameter();
		action.setName("Action");
		action.setValue("resource");
		params.add(action);

		// channel_id and feed_id are added without null or empty checks, so both names are always
		// sent.
		Parameter channel_id = new Parameter();
		channel_id.setName("channel_id");
		channel_id.setValue(channelId);
		params.add(channel_id);
		Parameter pFeedId = new Parameter();
		pFeedId.setName("feed_id");
		pFeedId.setValue(feedId);
		params.add(pFeedId);

		String paramsString = URLHelper.getParamsString(context,params,true);
		//test the log
		for(int i=0;i<params.size();i++){
			Parameter e =params.get(i);
			if (("signflag").equals(e.getName())){
				String logString =e.getValue();
				LogRecord.getInstance(context).setLogContent(context, logString);
			}
		}
		HttpClient client = new HttpClient();
		String ret = client.httpPost("http://api.host.example/kapi/api/channel/", paramsString);
		// The reply is logged at error level and returned unchanged; exceptions from httpPost
		// reach the caller.
		Console.e(TAG, ret);
		return ret;
	}
}
