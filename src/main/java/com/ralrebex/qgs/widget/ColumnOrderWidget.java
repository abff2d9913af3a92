/*
 * Shows a timed hint view with a tap action. show sets the text, animates the view in with
 * column_order_in if it is hidden and schedules hideTask; hide removes the view with
 * column_order_out. The singleton belongs to one view at a time, and hideTask is posted on that
 * view, so it runs on the view's UI thread.
 */
package com.ralrebex.qgs.widget;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralrebex.qgs.R;

/**
 * The reminder hint over the home screen: how long until a column starts, tap to book it. It
 * slides in, stays for the given time and slides out.
 */
public class ColumnOrderWidget {
	private static ColumnOrderWidget instance;

	private final View view;
	private final TextView textViewTime;

	private final Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private ColumnOrderWidget(View view) {
		this.view = view;
		this.textViewTime = (TextView) view.findViewById(R.id.tv_time);
	}

	/**
	 * One widget per hint view; a new screen's view gets a new widget.
	 */
	public static ColumnOrderWidget getInstance(View view) {
		// Comparing by identity replaces the widget when a new screen passes its own view, so no
		// widget keeps an old view.
		if (instance == null || instance.view != view) {
			instance = new ColumnOrderWidget(view);
		}
		return instance;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	/**
	 * @param text
	 *            the time left, like "20分钟后开播"
	 * @param duration
	 *            how long it stays, in ms
	 */
	public void show(String text, int duration) {
		textViewTime.setText(text);
		// Removing the pending hide first restarts the timer: show(text, 5000) at 0 s and again at
		// 3 s hides at 8 s, not at 5 s.
		view.removeCallbacks(hideTask);
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.column_order_in));
		}
		view.postDelayed(hideTask, duration);
	}

	public void hide() {
		view.removeCallbacks(hideTask);
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
			view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.column_order_out));
		}
	}
}
