/*
 * Reads item padding, text color, text size and background from styled attributes in init. The
 * attribute constructor then makes a ToolBarModel if none is set, and onInitItem adds one
 * ToolBarItem child per model entry. lastSelect tracks the highlighted item: clicks move it, save
 * the clicked position as the toolbar index and send a TYPE_TOOLBAR_SELECT request whose event id
 * depends on that position. onSelectedIndexChange, parseRuntimeParam and reLoadModel move only the
 * highlight. Most lifecycle methods here are empty, and OnNotifyProcess always returns 0.
 */
package com.evtanix.ui.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.evtanix.plat.android.gpad.HexinApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.AttrIds;
import unnamed.BaseRuntimeParam;
import unnamed.CommunicationHub;
import unnamed.ComponentLifecycle;
import unnamed.DataMessage;
import unnamed.RequestData;
import unnamed.ToolBarItem;
import unnamed.ToolBarModel;

/**
 * Bottom toolbar that builds one ToolBarItem per model entry. The selected index is kept as the
 * application's toolbar index.
 */
public class BottomLeftToolBar extends LinearLayout implements View.OnClickListener, ComponentLifecycle {

    /**
     * Source of item texts, icons and count; created empty in setupModel if still null.
     */
    public ToolBarModel model;

    public int itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom;
    public int textSize;
    public int itemBackground;
    public ColorStateList textColor;
    public String description;
    public ToolBarItem lastSelect;
    /**
     * Raw list of the ToolBarItem children in model order; positions here are the indexes used for
     * storing, events and highlighting. Null until onInitItem runs with a non-empty model.
     */
    public List itemList;

    /**
     * Unlike the attribute constructor, this one never calls setupModel, so model and itemList
     * stay null until assigned elsewhere.
     */
    public BottomLeftToolBar(Context context) {
        super(context);
        init(context, null);
    }

    public BottomLeftToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        setupModel();
    }

    private void setupModel() {
        if (model == null)
            model = new ToolBarModel();
        buildItems();
    }

    private void buildItems() {
        if (model != null) {
            onInitItem();
        }
    }

    @Override
    public int OnNotifyProcess(String filterName) {
        return 0;
    }

    /**
     * Hides the soft keyboard for this view's window; with HIDE_NOT_ALWAYS it stays up if it was
     * shown with SHOW_FORCED. Runs before each click and each runtime-param selection.
     */
    public void dismissDropDown() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Always sets description; styling is read only when both context and attrs are given, so
     * without attrs every padding, size and background stays 0 and textColor stays null.
     */
    public void init(Context context, AttributeSet attrs) {

        description = "AndroidToolBar";

        if (context == null || attrs == null)
            return;

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.TOOL_BAR_STYLEABLE);

        // Attribute 0 is a uniform padding and its default -1 marks it absent. Example: 8px gives
        // 8 on all four sides; when absent, indices 1, 3, 2 and 4 supply left, top, right and
        // bottom, each defaulting to 0.
        int ipad = a.getDimensionPixelSize(0, -1);
        if (ipad >= 0) {
            setItemPadding(ipad, ipad, ipad, ipad);
        } else {
            itemPaddingLeft = a.getDimensionPixelSize(1, 0);
            itemPaddingTop = a.getDimensionPixelSize(3, 0);
            itemPaddingRight = a.getDimensionPixelSize(2, 0);
            itemPaddingBottom = a.getDimensionPixelSize(4, 0);
        }
        textColor = a.getColorStateList(5);
        textSize = a.getDimensionPixelSize(6, 0);
        // Zero means no background; onInitItem applies it only when above 0, as it does for
        // textSize.
        itemBackground = a.getResourceId(7, 0);

        a.recycle();
    }

    public void lock() {
    }

    public void onActivity() {
    }

    public void onBackground() {
    }

    public void onClick(View v) {
        dismissDropDown();
        // A click on the item already highlighted does nothing: no index is stored and no event is
        // posted.
        if (v != lastSelect) {
            if (lastSelect != null)
                lastSelect.setSelected(false);
            // Only ToolBarItems register this listener, so the cast holds for clicks from built
            // items.
            ToolBarItem item = (ToolBarItem) v;
            item.setSelected(true);
            lastSelect = item;
            // The item's position in itemList is both the stored toolbar index and the event type.
            int index = itemList.indexOf(item);
            ((HexinApplication) getContext().getApplicationContext()).setToolbarIndex(index);

            postEvent(index);
        }
    }

    public void onForeground() {
    }

    /**
     * create the items
     */
    public void onInitItem() {
        // Nothing is built for a null or empty model, leaving itemList as it was.
        if(model != null && model.getCount() > 0) {
            Context context = getContext();
            itemList = new ArrayList(model.getCount());
            // The initial selection comes from the stored toolbar index. If that value is outside
            // 0..count-1, no item is selected and lastSelect stays null.
            int defaultIndex = ((HexinApplication) getContext().getApplicationContext()).getToolbarIndex();
            for (int i = 0; i < model.getCount(); i++) {
                ToolBarItem item = new ToolBarItem(context);
                if (this.itemBackground > 0)
                    item.setBackgroundResource(this.itemBackground);

                String text = model.getItemText(i);
                item.setIcon(model.getIconRes(i).intValue());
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
            // Requests a redraw once all items have been added.
            invalidate();
        }
    }

    public void onPageFinishInflate() {
    }

    public void onRemove() {
    }

    /**
     * index must be within 0..itemList.size()-1, or get() throws. This only changes the highlight:
     * no toolbar index is stored and no event is sent.
     */
    public void onSelectedIndexChange(int index) {
        // -1 stands for no current highlight, so any valid index is then selected.
        int lastIndex = -1;
        if (lastSelect != null)
            lastIndex = itemList.indexOf(lastSelect);
        if (lastIndex != index) {
            if (lastSelect != null)
                lastSelect.setSelected(false);
            lastSelect = (ToolBarItem) this.itemList.get(index);
            lastSelect.setSelected(true);
        }
    }

    public void onSelectorChange(Vector selector) {
    }

    /**
     * Always highlights the item at position 3, so the bar needs at least four items. It does not
     * change the toolbar index or post an event.
     */
    public void parseRuntimeParam(BaseRuntimeParam param) {
        dismissDropDown();
        ToolBarItem item = (ToolBarItem) this.itemList.get(3);
        if(item != lastSelect){
            if(lastSelect != null)
                lastSelect.setSelected(false);
            item.setSelected(true);
            lastSelect = item;
        }
    }

    /**
     * 设置左侧导航栏消息事件
     */
    public void postEvent(int type) {
        // Positions 0 to 3 map to fixed event ids, for example position 2 gives 1282; any other
        // position keeps -1 and the request is still sent.
        int eid = -1;
        switch (type) {
            case 0:
                eid = 1265;
                break;
            case 1:
                eid = 1264;
                break;
            case 2:
                eid = 1282;
                break;
            case 3:
                eid = 1283;
                break;
            default:
                break;
        }

        int[] ids = new int[1];
        ids[0] = 1399;
        RequestData rData = new RequestData(RequestData.TYPE_TOOLBAR_SELECT, 26, eid, ids);
        DataMessage msg = new DataMessage(1, rData);
        CommunicationHub.sendPacket(msg);
    }

    public void reLoadModel() {
        // Only updates the highlight when the item count still matches the model. The selection is
        // taken from the model, not the toolbar index.
        if (model != null && model.getCount() > 0 && this.itemList.size() == model.getCount()) {
            // just reload
            int count = model.getCount();
            // Items whose position differs from getSelectedIndex are cleared, so an index outside
            // the range leaves none highlighted.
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

    public void screenChange() {
    }

    public void setItemPadding(int left, int top, int right, int bottom) {
        this.itemPaddingLeft = left;
        this.itemPaddingTop = top;
        this.itemPaddingRight = right;
        this.itemPaddingBottom = bottom;
    }

    public void unlock() {
    }
}
