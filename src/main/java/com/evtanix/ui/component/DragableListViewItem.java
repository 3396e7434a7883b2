package com.evtanix.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.plat.android.gpad.R;

/**
 * One row of a quote table (also its header): the first cell stays in place, the cells after it
 * sit in a part that the list drags sideways. Views declared in XML (the item_check mark) come
 * before the cells.
 */
public class DragableListViewItem extends LinearLayout {
	private TextView firstCell;
	private LinearLayout dragPart;

	public DragableListViewItem(Context context) {
		super(context);
	}

	public DragableListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		firstCell = newCell();
		addView(firstCell, new LayoutParams(getResources().getDimensionPixelSize(R.dimen.table_first_cell_width),
				LayoutParams.MATCH_PARENT));
		dragPart = new LinearLayout(getContext());
		addView(dragPart, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	private TextView newCell() {
		TextView cell = new TextView(getContext());
		cell.setGravity(Gravity.CENTER);
		cell.setSingleLine();
		cell.setEllipsize(TextUtils.TruncateAt.END);
		cell.setTextColor(getResources().getColor(R.color.table_text));
		cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.table_text_size));
		return cell;
	}

	private TextView getCell(int i) {
		return i == 0 ? firstCell : (TextView) dragPart.getChildAt(i - 1);
	}

	/**
	 * Shows one text a cell.
	 * @param values the cell texts, the first for the fixed cell
	 * @param gravitys a gravity a cell, -1 keeping the cell's own; null keeps them all
	 */
	public void setValues(String[] values, int[] gravitys) {
		if (dragPart.getChildCount() != values.length - 1) {
			dragPart.removeAllViews();
			int width = getResources().getDimensionPixelSize(R.dimen.table_cell_width);
			for (int i = 1; i < values.length; i++)
				dragPart.addView(newCell(), new LayoutParams(width, LayoutParams.MATCH_PARENT));
		}
		for (int i = 0; i < values.length; i++) {
			TextView cell = getCell(i);
			cell.setText(values[i]);
			if (gravitys != null && gravitys[i] != -1)
				cell.setGravity(gravitys[i]);
		}
	}

	/**
	 * Colours the cells set by setValues; 0 stands for no colour and gives the plain text colour.
	 */
	public void setColors(int[] colors) {
		int plain = getResources().getColor(R.color.table_text);
		for (int i = 0; i < colors.length && i <= dragPart.getChildCount(); i++)
			getCell(i).setTextColor(colors[i] != 0 ? colors[i] : plain);
	}

	/** Moves the draggable cells so that the one at x px shows first. */
	public void scrollCells(int x) {
		dragPart.scrollTo(x, 0);
	}

	/** How far the draggable cells can move before the last one is in full view. */
	public int getMaxScroll() {
		int cells = dragPart.getChildCount();
		int content = cells * getResources().getDimensionPixelSize(R.dimen.table_cell_width);
		return Math.max(content - dragPart.getWidth(), 0);
	}
}
