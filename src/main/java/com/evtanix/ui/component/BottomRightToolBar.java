/*
 * Variant of the bottom toolbar whose items carry only text, no icon, laid out vertically by
 * putting each character on its own line. Styling, clicks, event posting and highlighting come
 * from BottomLeftToolBar; only item building, label formatting and an empty onFinishInflate
 * differ.
 */
package com.evtanix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.plat.android.gpad.HexinApplication;

import java.util.ArrayList;

import unnamed.ToolBarItem;

public class BottomRightToolBar extends BottomLeftToolBar {

    public BottomRightToolBar(Context context) {
        super(context);
    }

    public BottomRightToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Examples: "A" becomes "\nA\n", "AB" becomes "A\n\nB" and "ABC" becomes "A\nB\nC"; an empty
     * string returns "" and null throws.
     */
    public String changeTextStyle(String content) {
        char[] chars = content.toCharArray();
        String str = "";
        if (chars.length == 1) {
            str = String.valueOf(new char[]{'\n', chars[0], '\n'});
        }
        if (chars.length == 2) {
            str = String.valueOf(new char[]{chars[0], '\n', '\n', chars[1]});
        }
        if (chars.length >= 3) {
            for (int i = 0; i < chars.length - 1; i++) {
                // Adding the char to a String concatenates text, giving one character plus a
                // newline per step; the last character is appended after the loop with no trailing
                // newline.
                str += chars[i] + "\n";
            }
            str += chars[chars.length - 1];
        }
        return str;
    }

    @Override
    public void onFinishInflate() {
    }

    /**
     * Same as the parent's onInitItem except that labels go through changeTextStyle, no icon is
     * set and no invalidate follows; the initial highlight still comes from the application's
     * toolbar index.
     */
    @Override
    public void onInitItem() {
        if (model != null && model.getCount() > 0) {
            Context context = getContext();
            int count = model.getCount();
            itemList = new ArrayList(count);
            int defaultIndex = ((HexinApplication) getContext().getApplicationContext()).getToolbarIndex();
            for (int i = 0; i < count; i++) {
                ToolBarItem item = new ToolBarItem(context);
                if (this.itemBackground > 0)
                    item.setBackgroundResource(this.itemBackground);

                String text = changeTextStyle(model.getItemText(i));
                item.setText(text);
                if (this.textColor != null)
                    item.setTextColor(this.textColor);
                if (this.textSize > 0)
                    item.setTextSize((float) this.textSize);

                item.setOnClickListener(this);
                item.setPadding(itemPaddingLeft, itemPaddingTop, itemPaddingRight,
                        itemPaddingBottom);

                if (i == defaultIndex) {
                    lastSelect = item;
                    lastSelect.setSelected(true);
                } else {
                    item.setSelected(false);
                }

                item.setVisibility(View.VISIBLE);
                itemList.add(item);
                this.addView(item);
            }
        }
    }

    @Override
    public void reLoadModel() {
        if (model != null && model.getCount() > 0 && this.itemList.size() == model.getCount()) {
            // just reload
            int count = model.getCount();
            // Identical to the inherited version: the highlight follows the model's selected index
            // and is applied only when the item count is unchanged.
            int defaultIndex = model.getSelectedIndex();
            for (int i = 0; i < count; i++) {
                ToolBarItem item = (ToolBarItem) itemList.get(i);
                if (item != null) {
                    if (i == defaultIndex) {
                        lastSelect = item;
                        lastSelect.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
            }
        }
    }
}
