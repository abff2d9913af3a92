/*
 * Scrolls a TextView's content from right to left once on demand, moving STEP pixels every
 * STEP_TIME ms through the posted step runnable, then resets the scroll and tells the listener.
 */
package com.ralrebex.qgs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that scrolls its text across once when told to, and then says so.
 */
public class ControlledMarqueeText extends TextView {

	public interface IMarqueeListener {
		/** Called on the UI thread once the text has scrolled out. */
		void onMarqueeEnd();
	}

	/** Pixels per step; a step every STEP_TIME ms. */
	private static final int STEP = 3;
	private static final int STEP_TIME = 20;

	private IMarqueeListener listener;
	private int offset;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			int textWidth = (int) getPaint().measureText(getText().toString());
			if (offset > textWidth) {
				scrollTo(0, 0);
				IMarqueeListener l = listener;
				// The listener is cleared before it is called, so it may start a new scroll
				// without that new listener being wiped.
				listener = null;
				if (l != null) {
					l.onMarqueeEnd();
				}
				return;
			}
			scrollTo(offset, 0);
			offset += STEP;
			postDelayed(this, STEP_TIME);
		}
	};

	public ControlledMarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The text comes in from the right edge and goes out on the left.
	 */
	public void startFromBeginning(IMarqueeListener listener) {
		// Dropping a pending step keeps a restart from running two loops at once.
		removeCallbacks(step);
		this.listener = listener;
		// Starting at minus the view's width puts the text just past the right edge. For example,
		// width 300 and text 600 pixels run from -300 to 603, about 300 steps or 6 seconds. Before
		// layout getWidth is 0, so the text starts in place.
		offset = -getWidth();
		post(step);
	}
}
