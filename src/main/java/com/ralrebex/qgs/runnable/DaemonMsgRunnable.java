/*
 * Runs a loop on its own thread that asks the server for the system message status and hands the
 * parsed result to the home screen's handler. DaemonLiveStreamRunnable shares the loop and the
 * selected-column lookup, overriding interval and loadServer. timeStamp is the only state carried
 * from one poll to the next.
 */
package com.ralrebex.qgs.runnable;

import android.os.Message;

import com.ralrebex.qgs.RalreBexApplication;
import com.ralrebex.qgs.activity.MainActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.SysMessages;
import com.ralrebex.qgs.model.TVColumns;
import com.ralrebex.qgs.service.SysMsgService;
import com.ralrebex.qgs.util.Constants;

import org.json.JSONObject;

/**
 * Polls the status of the system messages every sysMsgIntervalTime of the application while the
 * home screen lives, and posts 16 with the SysMessages. An interrupt (MainActivity.wakeUp) makes
 * it poll at once. DaemonLiveStreamRunnable polls the same way.
 */
public class DaemonMsgRunnable implements BaseRunnable {
	MainActivity activity;
	TVColumns columns;
	RalreBexApplication application;
	/** The server time of the last answer: messages are new after it. */
	private String timeStamp;

	public DaemonMsgRunnable(MainActivity activity, TVColumns columns) {
		this.activity = activity;
		this.columns = columns;
		this.application = (RalreBexApplication) activity.getApplication();
	}

	@Override
	public void run() {
		// The check runs only between polls, so the loop ends at most one request and one interval
		// after the screen is destroyed.
		while (!activity.isDestroyed()) {
			loadServer();
			try {
				Thread.sleep(interval());
			} catch (InterruptedException e) {
				Console.d(getClass().getSimpleName(), "wake up");
			}
		}
	}

	/** The time between two polls. */
	long interval() {
		return application.sysMsgIntervalTime;
	}

	@Override
	public void loadLocal() {
	}

	@Override
	public void loadServer() {
		try {
			String ret = SysMsgService.getService().getStatus(activity, selectedColumnId(activity, columns),
					application.account.noticeId, timeStamp);
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			if (Constants.VALUE_RESULT_CODE_SUCCESS.equals(response.getString("result-code"))) {
				SysMessages msgs = SysMessages.json2SysMessages(activity, response);
				// Updated only on success, so after a failed poll the next one asks again from the
				// same time.
				timeStamp = msgs.timeStamp;
				Message msg = new Message();
				msg.what = Constants.MSG_HANDLER_SUCCESS_MSG;
				msg.obj = msgs;
				activity.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	/** The id of the column on the selected page, or null when there is none. */
	static String selectedColumnId(MainActivity activity, TVColumns columns) {
		int page = activity.mAdapter.getPageSelected();
		// A page at or past the end of the list gives null, which ColumnService.add leaves out of
		// the request; for example, page 2 with two columns.
		return page < columns.columns.size() ? columns.columns.get(page).id : null;
	}

	@Override
	public void save() {
	}
}
