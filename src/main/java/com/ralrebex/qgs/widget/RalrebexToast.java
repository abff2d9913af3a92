package com.ralrebex.qgs.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrebex.qgs.R;

/**
 * The app's toast: a short text in its own layout.
 */
public class RalrebexToast {
	private final Context mContext;
	private Toast mToast;

	public RalrebexToast(Context context) {
		mContext = context;
	}

	public void showToast(String text) {
		TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.ralrebex_toast, null);
		view.setText(text);
		mToast = new Toast(mContext);
		mToast.setView(view);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
	}

	/** Hide the toast shown last, if any. */
	public void cancel() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
