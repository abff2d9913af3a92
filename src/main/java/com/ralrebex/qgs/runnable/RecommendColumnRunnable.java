/*
 * Loads the recommended columns for the home screen and, on a server load, sends exactly one
 * message: the columns, a no-data notice or a failure. fromLocal runs the empty loadLocal instead,
 * which sends nothing.
 */
package com.ralrebex.qgs.runnable;

import android.os.Message;

import com.ralrebex.qgs.activity.MainActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.TVColumns;
import com.ralrebex.qgs.service.ColumnService;
import com.ralrebex.qgs.util.Constants;

import org.json.JSONObject;

/**
 * Loads the recommended columns. The home screen gets 0 with the TVColumns, 46 when there are
 * none, and 3 when the request failed.
 */
public class RecommendColumnRunnable implements BaseRunnable {
	private static final String TAG = "RecommendColumnRunnable";
	private MainActivity activity;
	private boolean fromLocal;

	public RecommendColumnRunnable(MainActivity activity, boolean fromLocal) {
		this.activity = activity;
		this.fromLocal = fromLocal;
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
		try {
			String ret = ColumnService.getService().getRecommendColumns(activity);
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			if (Constants.VALUE_RESULT_CODE_SUCCESS.equals(response.getString("result-code"))) {
				TVColumns columns = TVColumns.json2TVColumns(activity, response);
				// A successful answer with zero columns sends MSG_HANDLER_NO_DATA_RECOMMEND rather
				// than the failure.
				if (columns.columns.size() == 0) {
					activity.handler.sendEmptyMessage(Constants.MSG_HANDLER_NO_DATA_RECOMMEND);
				} else {
					Message msg = new Message();
					msg.what = Constants.MSG_HANDLER_SUCCESS_COLUMN_RECOMMEND;
					msg.obj = columns;
					activity.handler.sendMessage(msg);
				}
				// Returning here leaves the failure message below for exceptions and a result-code
				// other than success.
				return;
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		activity.handler.sendEmptyMessage(Constants.MSG_HANDLER_FAILED_COLUMN_RECOMMEND);
	}

	@Override
	public void save() {
	}
}
