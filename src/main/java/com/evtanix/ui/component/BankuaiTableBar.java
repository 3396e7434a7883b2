package com.evtanix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evtanix.plat.android.gpad.R;

import unnamed.CommunicationHub;
import unnamed.NavigateBackRequest;
import unnamed.UiEvent;

/**
 * Buttons over a sector's stocks (page 1290): back goes back, sort opens the sort panel (1291).
 */
public class BankuaiTableBar extends LinearLayout implements View.OnClickListener {

    public BankuaiTableBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.bankuai_back).setOnClickListener(this);
        findViewById(R.id.bankuai_sort).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bankuai_back) {
            CommunicationHub.dispatch(new NavigateBackRequest(1, null));
        } else {
            CommunicationHub.dispatch(new UiEvent(1, 1291));
        }
    }
}
