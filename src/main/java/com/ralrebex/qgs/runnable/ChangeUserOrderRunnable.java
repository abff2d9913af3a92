/*
 * Sends a reminder change for one column. It reuses the whole flow of ChangeUserAttentionRunnable
 * and swaps only the request and the operation tag the handler receives.
 */
package com.ralrebex.qgs.runnable;

import android.content.Context;
import android.os.Handler;

import com.ralrebex.qgs.adapter.MainAdapter;
import com.ralrebex.qgs.service.UserService;

/**
 * Book ("add") or cancel ("del") the reminder of a column. Like ChangeUserAttentionRunnable, with
 * arg1 1002.
 */
public class ChangeUserOrderRunnable extends ChangeUserAttentionRunnable {

	public ChangeUserOrderRunnable(Context c, Handler handler, String cmd, String columnId) {
		super(c, handler, cmd, columnId);
	}

	@Override
	protected String request() throws Exception {
		return UserService.getService().changeUserOrder(mContext, mCmd, mColumnId);
	}

	@Override
	protected int operation() {
		// Lets the handler tell this answer apart from a follow change of the same column.
		return MainAdapter.TYPE_ORDER;
	}
}
