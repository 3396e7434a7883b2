package com.evtanix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The view of a popup page. Its place in the parent frame is set with setPosition.
 */
public class PopupView extends FrameLayout {

	public PopupView(Context context) {
		super(context);
	}

	public PopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Places the view x pixels from the left and y from the top of the side gravity names (51 is
	 * Gravity.TOP | Gravity.LEFT).
	 */
	public void setPosition(int x, int y, int gravity) {
		ViewGroup.LayoutParams params = getLayoutParams();
		FrameLayout.LayoutParams lp;
		if (params instanceof FrameLayout.LayoutParams) {
			lp = (FrameLayout.LayoutParams) params;
		} else {
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		lp.gravity = gravity;
		lp.leftMargin = x;
		lp.topMargin = y;
		setLayoutParams(lp);
	}
}
