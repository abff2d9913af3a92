package com.ralrebex.qgs.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One column of the tag stream. Items put in with animation push the ones below them down.
 */
public class DownAnimationLinearLayout extends LinearLayout {

	public DownAnimationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * @param index
	 *            where the item goes; -1 at the end
	 */
	public void addItem(View item, int index, boolean animate) {
		setLayoutTransition(animate ? new LayoutTransition() : null);
		addView(item, index);
	}
}
