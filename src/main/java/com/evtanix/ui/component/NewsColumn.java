package com.evtanix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.evtanix.plat.android.gpad.R;

/**
 * 资讯栏目列表: a single-choice list served by NewsColumnAdapter. The checked row carries the
 * check mark; titles and update texts are drawn in the colours below (RGB, as html font colours).
 */
public class NewsColumn extends ListView {

	private static final int TITLE_COLOR = 0xFFFFFF;
	private static final int UPDATE_COLOR = 0xFF0000;

	/** 栏目项的布局 */
	public int itemLayoutId = R.layout.view_newscolumn_item;

	public NewsColumn(Context context) {
		super(context);
		setChoiceMode(CHOICE_MODE_SINGLE);
	}

	public NewsColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChoiceMode(CHOICE_MODE_SINGLE);
	}

	/**
	 * A tap moves the checked position; the rows are drawn again so the mark follows it.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = super.performItemClick(view, position, id);
		invalidateViews();
		return handled;
	}

	public static int getCheckedPosition(NewsColumn column) {
		return column.getCheckedItemPosition();
	}

	public static int getTitleColor() {
		return TITLE_COLOR;
	}

	public static int getUpdateColor() {
		return UPDATE_COLOR;
	}
}
