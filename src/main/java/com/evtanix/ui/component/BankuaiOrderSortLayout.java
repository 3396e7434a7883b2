/*
 * Layout with a two-group expandable list and OK and back buttons for picking a sort order. On OK
 * it takes the list's selected OrderSortInfo and writes its sort text, order-by fields and both
 * group indexes as strings into the "_sp_hexin_table" preferences. It then navigates back and
 * sends a TYPE_ORDER_SORT request packet, while back only navigates. Child views and listeners are
 * wired in onFinishInflate, so clicks work only after XML inflation.
 */
package com.evtanix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evtanix.plat.android.gpad.R;

import unnamed.CommunicationHub;
import unnamed.DataMessage;
import unnamed.NavigateBackRequest;
import unnamed.OrderSortInfo;
import unnamed.PrefsUtil;
import unnamed.RequestData;

public class BankuaiOrderSortLayout extends RelativeLayout implements View.OnClickListener {

    private TwoGroupAssociatedExpandableList orderList;
    private Button okButton, backButton;

    public BankuaiOrderSortLayout(Context context) {
        super(context);
    }

    public BankuaiOrderSortLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain views with these three ids; a missing button leaves its field
        // null and the setOnClickListener call below throws.
        orderList = (TwoGroupAssociatedExpandableList) findViewById(R.id.order_list);
        okButton = (Button) findViewById(R.id.order_ok);
        backButton = (Button) findViewById(R.id.order_back);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == okButton){
            OrderSortInfo info = orderList.getSelectItemInfo();
            info.prepare();
            String sortText = info.getSortText();
            PrefsUtil.putString(getContext(),"_sp_hexin_table",
                    "bankuaiGGOrder",sortText);
            PrefsUtil.putString(getContext(),"_sp_hexin_table",
                    "bankuai_order_by",info.getOrderBy());
            PrefsUtil.putString(getContext(),"_sp_hexin_table",
                    "bankuai_order_by_id",info.getOrderById());

            PrefsUtil.putString(getContext(),"_sp_hexin_table",
                    "bankuai_group1_select_index",info.getGroup1Index());

            PrefsUtil.putString(getContext(),"_sp_hexin_table",
                    "bankuai_group2_select_index",info.getGroup2Index());

            // Navigation back is dispatched before the request packet is sent; the back button
            // repeats only this step.
            CommunicationHub.dispatch(new NavigateBackRequest(1, null));
            int[] ids = new int[1];
            ids[0] = 1399;
            RequestData rData = new RequestData(RequestData.TYPE_ORDER_SORT, 26,null,ids);
            DataMessage msg = new DataMessage(1, rData);
            CommunicationHub.sendPacket(msg);
        }else if(v == backButton){
            CommunicationHub.dispatch(new NavigateBackRequest(1, null));
        }

    }
}
