/*
 * Builds the column requests of the home screen and sends them by GET to URLHelper.HOST_COLUMN.
 * Each call starts a parameter list with its Action and adds its fields through add.
 * URLHelper.getParamsString turns the list into a query, and the raw body is returned. Http and
 * connection failures pass up as exceptions, and one lazily made instance is shared.
 */
package com.ralrebex.qgs.service;

import android.content.Context;

import com.ralrebex.qgs.model.Parameter;
import com.ralrebex.qgs.net.HttpClient;
import com.ralrebex.qgs.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of the home screen: the recommend list, one column, its live stream and more of
 * its tags. Each call returns the raw answer of the server.
 */
public class ColumnService {
	public static final String TAG = "ColumnService";
	private static ColumnService instance;

	private ColumnService()
	{ }

	/**
	 * synchronized, so two threads calling at once still get a single instance.
	 */
	public static synchronized ColumnService getService()
	{
		if(instance==null)
		{
			instance = new ColumnService();
		}
		return instance;
	}

	/**
	 * The recommended columns.
	 */
	public String getRecommendColumns(Context context) throws Exception
	{
		return get(context, newParams("recommendColumns"));
	}

	/**
	 * One column.
	 * @param tvId
	 * 		its channel, may be null.
	 * @param pageType
	 * 		"1" for the first page of its tags.
	 * @param lastId
	 * 		the last tag held, "-1" for none.
	 */
	public String getColumn(Context context, String tvId, String columnId, String pageType, String lastId) throws Exception
	{
		List<Parameter> params = newParams("tvColumn");
		add(params, "tv_id", tvId);
		add(params, "tv_column_id", columnId);
		add(params, "page_type", pageType);
		add(params, "last_id", lastId);
		return get(context, params);
	}

	/**
	 * What changed in a column since timeStamp: its times, follow and reminder, new tags and
	 * groups, and its votes.
	 */
	public String getLiveStream(Context context, String columnId, String timeStamp) throws Exception
	{
		List<Parameter> params = newParams("tvColumnLive");
		add(params, "tv_column_id", columnId);
		// A null or empty timeStamp is dropped from the request.
		add(params, "timeStamp", timeStamp);
		return get(context, params);
	}

	/**
	 * The tags of a column older than the tag lastId.
	 */
	public String getMoreTags(Context context, String columnId, String lastId) throws Exception
	{
		List<Parameter> params = newParams("tvColumnTagMore");
		add(params, "tv_column_id", columnId);
		add(params, "last_id", lastId);
		return get(context, params);
	}

	private List<Parameter> newParams(String action)
	{
		List<Parameter> params = new ArrayList<Parameter>();
		add(params, "Action", action);
		return params;
	}

	/** A null or empty value is left out. */
	static void add(List<Parameter> params, String name, String value)
	{
		// SysMsgService uses this too, so its optional fields drop out the same way; for example,
		// getColumn with a null tvId sends no tv_id at all.
		if(value!=null&&value.length()>0)
		{
			Parameter p = new Parameter();
			p.setName(name);
			p.setValue(value);
			params.add(p);
		}
	}

	private String get(Context context, List<Parameter> params) throws Exception
	{
		String paramsString = URLHelper.getParamsString(context,params,true);
		// A new HttpClient is made per call, since it holds no state; its 5 s connect and 10 s
		// read timeouts bound each request.
		return new HttpClient().httpGet(URLHelper.HOST_COLUMN, paramsString);
	}
}
