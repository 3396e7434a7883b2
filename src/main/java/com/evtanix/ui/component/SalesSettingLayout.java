package com.evtanix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.PrefsUtil;
import unnamed.SalesSettingRefreshRunnable;

/**
 * Sales setting panel: a saved setting is kept in "_sp_sales_setting" and its type is then handed
 * to the refresh listener. Dismissing its dialog goes to the sign-in page (2012) when isPublic,
 * else to 2602.
 */
public class SalesSettingLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(int type);
    }

    public boolean isPublic;
    private int refreshData;
    private OnRefreshListener refreshListener;

    public SalesSettingLayout(Context context) {
        super(context);
    }

    public SalesSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public static int getRefreshData(SalesSettingLayout layout) {
        return layout.refreshData;
    }

    public static OnRefreshListener getRefreshListener(SalesSettingLayout layout) {
        return layout.refreshListener;
    }

    public static void saveSetting(SalesSettingLayout layout, String key, String value, int type) {
        layout.saveSetting(key, value, type);
    }

    private void saveSetting(String key, String value, int type) {
        PrefsUtil.putString(getContext(), "_sp_sales_setting", key, value);
        refreshData = type;
        post(new SalesSettingRefreshRunnable(this));
    }
}
