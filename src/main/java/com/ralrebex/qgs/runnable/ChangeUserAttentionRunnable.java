/*
 * Sends a follow change for one column and reports the outcome to the handler. The message is
 * tagged with the operation and the column id so the receiver knows which item to update.
 * Subclasses change only request and operation; loadServer, the success test and the message stay
 * shared.
 */
package com.ralrebex.qgs.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.qgs.adapter.MainAdapter;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.service.UserService;
import com.ralrebex.qgs.util.Constants;

import org.json.JSONObject;

/**
 * Follow ("add") or unfollow ("del") a column. The handler gets 11 when the server took it and 12
 * when not, with arg1 1001 and the column id as obj.
 */
public class ChangeUserAttentionRunnable implements BaseRunnable {
	private static final String TAG = "ChangeUserAttentionRunnable";
	protected Context mContext;
	protected Handler mHandler;
	protected String mCmd;
	protected String mColumnId;

	public ChangeUserAttentionRunnable(Context c, Handler handler, String cmd, String columnId) {
		mContext = c;
		mHandler = handler;
		mCmd = cmd;
		mColumnId = columnId;
	}

	@Override
	public void run() {
		loadServer();
	}

	@Override
	public void loadLocal() {
	}

	@Override
	public void loadServer() {
		// ok stays false when request throws or the json lacks Response or result-code, so every
		// such case reports MSG_HANDLER_FAILED_GET_DATA.
		boolean ok = false;
		try {
			ok = isSuccess(request());
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		Message msg = new Message();
		msg.what = ok ? Constants.MSG_HANDLER_SUCCESS_GET_DATA : Constants.MSG_HANDLER_FAILED_GET_DATA;
		msg.arg1 = operation();
		msg.obj = mColumnId;
		mHandler.sendMessage(msg);
	}

	/** The request of this operation; the raw json of the server. */
	protected String request() throws Exception {
		return UserService.getService().changeUserAttention(mContext, mCmd, mColumnId);
	}

	/** The operation the handler is told of. */
	protected int operation() {
		return MainAdapter.TYPE_FOLLOW;
	}

	/** Whether the raw json says result-code "0". */
	static boolean isSuccess(String ret) throws Exception {
		Console.d(TAG, "ret " + ret);
		// A null answer fails without parsing; malformed json throws, which loadServer also counts
		// as a failure.
		return ret != null && "0".equals(new JSONObject(ret).getJSONObject("Response").getString("result-code"));
	}

	@Override
	public void save() {
	}
}
