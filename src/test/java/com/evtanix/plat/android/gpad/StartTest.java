package com.evtanix.plat.android.gpad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.evtanix.ui.component.BottomLeftToolBar;
import com.evtanix.ui.component.ColumnDragableTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesMainFrameWithoutServer() throws Exception {
        AppHost host = new AppHost().start();
        // First run: the disclaimer waits for the user's agreement.
        AppHost.dialog(R.string.mzsm_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> host.activity instanceof Hexin, 20000);
        assertTrue(host.activity instanceof Hexin);
        View content = host.activity.findViewById(android.R.id.content);
        assertNotNull(AppHost.find(content, ColumnDragableTable.class));
        assertNotNull(AppHost.find(content, BottomLeftToolBar.class));
    }
}
