/*
 * Container that binds to whichever bottom toolbar suits the current orientation. In landscape the
 * view with id tool_bar_left is taken as a BottomLeftToolBar, and in portrait the same id as a
 * BottomRightToolBar, so each orientation's layout must hold the matching class. parseRuntimeParam
 * forwards only TYPE_TOOLBAR_NAVI requests to that bar, which then highlights its fourth item.
 */
package com.evtanix.ui.component;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.evtanix.plat.android.gpad.R;

import unnamed.BaseRuntimeParam;
import unnamed.RequestData;

public class BottomLeftToolBarComponentNavi extends ComponentNavi {

    private BottomLeftToolBar leftToolBar;
    private BottomRightToolBar rightToolBar;

    public BottomLeftToolBarComponentNavi(Context context) {
        super(context);
    }

    public BottomLeftToolBarComponentNavi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomLeftToolBarComponentNavi(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftToolBar = (BottomLeftToolBar) findViewById(R.id.tool_bar_left);
        }else if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
            rightToolBar = (BottomRightToolBar) findViewById(R.id.tool_bar_left);
        }
    }


    public void parseRuntimeParam(BaseRuntimeParam rParam) {
        if (rParam != null) {
            // Any non-null param must be a RequestData, or this cast throws ClassCastException.
            RequestData rData = (RequestData) rParam;
            if(rData.getType() == RequestData.TYPE_TOOLBAR_NAVI){
                Configuration configuration = getResources().getConfiguration();
                // Orientation is read again here, so it must still match the one seen at inflation
                // for the chosen field to be set.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    leftToolBar.parseRuntimeParam(rData);
                } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    rightToolBar.parseRuntimeParam(rData);
                }
            }
        }
    }

    @Override
    public void screenChange() {
        super.screenChange();
    }
}
