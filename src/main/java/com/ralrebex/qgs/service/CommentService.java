/*
 * Requests a TV column's comments from the server. It builds Action=tvColumnComments plus an
 * optional tv_column_id, encodes the list with URLHelper.getParamsString and returns the raw GET
 * response from URLHelper.HOST_COLUMN, through the single instance handed out by getService.
 */
package com.ralrebex.qgs.service;

import android.content.Context;

import com.ralrebex.qgs.model.Parameter;
import com.ralrebex.qgs.net.HttpClient;
import com.ralrebex.qgs.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *  get comment request from server. 
 */
public class CommentService {
	public static final String TAG = "CommentService";
	private static CommentService	instance;

	private CommentService()
	{ }

	public static synchronized CommentService getService()
	{
		if(instance==null)
		{
			instance = new CommentService();
		}
		return instance;
	}

	/**
	 * get comment by column.
	 * @param context
	 * 		context.
	 * @param columnID
	 * 		column ID.
	 * @return
	 * 		the comment info.
	 * @throws Exception
	 */
	public String getCommend(Context context,String columnID) throws Exception
	{
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter action = new Parameter();
		action.setName("Action");
		action.setValue("tvColumnComments");
		params.add(action);
		
		// A null or empty columnID leaves out tv_column_id instead of sending it blank.
		if(columnID!=null&&columnID.length()>0)
		{
			Parameter pColumnId = new Parameter();
			pColumnId.setName("tv_column_id");
			pColumnId.setValue(columnID);
			params.add(pColumnId);
		}
		String paramsString = URLHelper.getParamsString(context,params,true);
		HttpClient client = new HttpClient();
		// Network errors propagate to the caller; nothing is caught here.
		String ret = client.httpGet(URLHelper.HOST_COLUMN, paramsString);
		
		return ret;
	}
}
