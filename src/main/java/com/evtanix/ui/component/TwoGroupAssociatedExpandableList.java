package com.evtanix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import unnamed.OrderSortInfo;
import unnamed.PrefsUtil;

/**
 * The sort choices of a sector's stocks in two groups, the column to order by and the direction;
 * one item of each group is chosen. The choice starts as the one last saved in "_sp_hexin_table".
 */
public class TwoGroupAssociatedExpandableList extends ExpandableListView
        implements ExpandableListView.OnChildClickListener {
    private static final String[] GROUPS = {"排序字段", "排序方式"};
    private static final String[][] ITEMS = {
        {"涨幅", "最新", "涨跌额", "换手", "量比", "振幅", "金额", "总手"},
        {"从高到低", "从低到高"}};
    /** Column ids of the first group's items. */
    private static final int[] ORDER_IDS = {34818, 10, 34821, 34312, 34311, 34819, 19, 13};

    private int[] chosen = new int[2];
    private ChoiceAdapter adapter = new ChoiceAdapter();

    public TwoGroupAssociatedExpandableList(Context context) {
        super(context);
        init();
    }

    public TwoGroupAssociatedExpandableList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        chosen[0] = savedIndex("bankuai_group1_select_index");
        chosen[1] = savedIndex("bankuai_group2_select_index");
        setAdapter(adapter);
        setOnChildClickListener(this);
        for (int g = 0; g < GROUPS.length; g++)
            expandGroup(g);
    }

    private int savedIndex(String key) {
        String s = PrefsUtil.getString(getContext(), "_sp_hexin_table", key);
        return s == null ? 0 : Integer.parseInt(s);
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
            long id) {
        chosen[groupPosition] = childPosition;
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * @return the chosen order; call prepare() on it before reading it
     */
    public OrderSortInfo getSelectItemInfo() {
        // The second group's index is the sortorder value: 0 high to low, 1 low to high.
        return new OrderSortInfo(chosen[0], ITEMS[0][chosen[0]], ORDER_IDS[chosen[0]], chosen[1], chosen[1]);
    }

    private class ChoiceAdapter extends BaseExpandableListAdapter {
        public int getGroupCount() {
            return GROUPS.length;
        }

        public int getChildrenCount(int groupPosition) {
            return ITEMS[groupPosition].length;
        }

        public Object getGroup(int groupPosition) {
            return GROUPS[groupPosition];
        }

        public Object getChild(int groupPosition, int childPosition) {
            return ITEMS[groupPosition][childPosition];
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public boolean hasStableIds() {
            return true;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView v = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext())
                    .inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
            v.setText(GROUPS[groupPosition]);
            return v;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            CheckedTextView v = (CheckedTextView) (convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_single_choice,
                            parent, false));
            v.setText(ITEMS[groupPosition][childPosition]);
            v.setChecked(chosen[groupPosition] == childPosition);
            return v;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
