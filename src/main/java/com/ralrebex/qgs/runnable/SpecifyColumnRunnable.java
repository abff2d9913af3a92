/*
 * Loads one column for the home screen by passing the channel, column, page type and last tag id
 * straight to ColumnService.getColumn. A server load sends exactly one message, the parsed column
 * or a failure. fromLocal runs the empty loadLocal instead and sends nothing.
 */
package com.ralrebex.qgs.runnable;

import android.os.Message;

import com.ralrebex.qgs.activity.MainActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.TVColumn;
import com.ralrebex.qgs.service.ColumnService;
import com.ralrebex.qgs.util.Constants;

import org.json.JSONObject;

/**
 * Loads one column for page 0 of the home screen. The home screen gets 13 with the TVColumn, or
 * 42 when the request failed.
 */
public class SpecifyColumnRunnable implements BaseRunnable {
	private static final String TAG = "SpecifyColumnRunnable";
	private MainActivity activity;
	private boolean fromLocal;
	private String tvId;
	private String columnId;
	private String pageType;
	private String lastId;

	public SpecifyColumnRunnable(MainActivity activity, boolean fromLocal, String tvId, String columnId,
			String pageType, String lastId) {
		this.activity = activity;
		this.fromLocal = fromLocal;
		this.tvId = tvId;
		this.columnId = columnId;
		this.pageType = pageType;
		this.lastId = lastId;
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
			// ColumnService.add leaves out null or empty arguments, so a null tvId sends no tv_id.
			String ret = ColumnService.getService().getColumn(activity, tvId, columnId, pageType, lastId);
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			if (Constants.VALUE_RESULT_CODE_SUCCESS.equals(response.getString("result-code"))) {
				Message msg = new Message();
				msg.what = Constants.MSG_HANDLER_SUCCESS_COLUMN_SPECIFIC;
				msg.obj = TVColumn.json2TVColumn(activity, response);
				activity.handler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		// Reached on an exception or a result-code other than success; success has already
		// returned above.
		Console.d(TAG, "failed column " + columnId);
		activity.handler.sendEmptyMessage(Constants.MSG_HANDLER_FAILED_COLUMN_SPECIFY);
	}

	@Override
	public void save() {
	}
}
