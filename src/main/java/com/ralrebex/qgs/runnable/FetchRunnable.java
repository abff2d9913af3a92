/*
 * Runs one request and reports to a handler with a fixed arg1, so one handler can tell several
 * fetches apart. The caller supplies both the request and the parsing of the answer; RESPONSE
 * passes the Response object on unchanged. Each run sends exactly one message.
 */
package com.ralrebex.qgs.runnable;

import android.os.Handler;

import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.util.Constants;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * Asks the server (request gives the raw json) and posts 11 with what read makes of the "Response"
 * when its result-code is "0", otherwise 12; both carry arg1.
 */
public class FetchRunnable implements Runnable {
	/** What the "Response" of the server becomes. */
	public interface Read {
		Object read(JSONObject response) throws Exception;
	}

	/** Hands on the "Response" itself. */
	public static final Read RESPONSE = new Read() {
		@Override
		public Object read(JSONObject response) {
			return response;
		}
	};

	private Handler handler;
	private int arg1;
	private Callable<String> request;
	private Read read;

	public FetchRunnable(Handler handler, int arg1, Callable<String> request, Read read) {
		this.handler = handler;
		this.arg1 = arg1;
		this.request = request;
		this.read = read;
	}

	@Override
	public void run() {
		try {
			JSONObject response = new JSONObject(request.call()).getJSONObject("Response");
			if ("0".equals(response.getString("result-code"))) {
				// The message is sent before the return, so the failure line below runs only when
				// the result-code is not "0" or something threw, including inside read.
				handler.obtainMessage(Constants.MSG_HANDLER_SUCCESS_GET_DATA, arg1, 0, read.read(response)).sendToTarget();
				return;
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		handler.obtainMessage(Constants.MSG_HANDLER_FAILED_GET_DATA, arg1, 0).sendToTarget();
	}
}
