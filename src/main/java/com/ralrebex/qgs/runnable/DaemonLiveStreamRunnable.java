/*
 * Reuses the polling loop of DaemonMsgRunnable, changing only the interval and the request, so
 * both daemons stop when the home screen is destroyed. Each poll sends the columns' timeStamp,
 * which this class never changes. It posts only on success and stays silent on any failure.
 */
package com.ralrebex.qgs.runnable;

import android.os.Message;

import com.ralrebex.qgs.activity.MainActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.TVColumn;
import com.ralrebex.qgs.model.TVColumns;
import com.ralrebex.qgs.service.ColumnService;
import com.ralrebex.qgs.util.Constants;

import org.json.JSONObject;

/**
 * Polls what changed in the column of the selected page since the columns' timeStamp, every
 * liveStreamIntervalTime of the application while the home screen lives, and posts 10 with the
 * TVColumn. An interrupt (MainActivity.wakeUp) makes it poll at once (the loop of DaemonMsgRunnable).
 */
public class DaemonLiveStreamRunnable extends DaemonMsgRunnable {

	public DaemonLiveStreamRunnable(MainActivity activity, TVColumns columns) {
		super(activity, columns);
	}

	@Override
	long interval() {
		return application.liveStreamIntervalTime;
	}

	@Override
	public void loadServer() {
		try {
			String columnId = selectedColumnId(activity, columns);
			// With no selected column, or one without an id, this poll is skipped; the loop sleeps
			// and tries again.
			if (columnId == null || columnId.length() == 0) {
				return;
			}
			String ret = ColumnService.getService().getLiveStream(activity, columnId, columns.timeStamp);
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			// A result-code other than success sends nothing, so the screen keeps what it last
			// showed.
			if (Constants.VALUE_RESULT_CODE_SUCCESS.equals(response.getString("result-code"))) {
				Message msg = new Message();
				msg.what = Constants.MSG_HANDLER_SUCCESS_COLUMN_LIVE_TAG;
				msg.obj = TVColumn.json2TVColumn(activity, response);
				activity.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
}
