package com.evtanix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A navigation container of a page: it holds the page's navigation bar.
 */
public class ComponentNavi extends LinearLayout {

    public ComponentNavi(Context context) {
        super(context);
    }

    public ComponentNavi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentNavi(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called before the page is built again for the other orientation.
     */
    public void screenChange() {
    }
}
