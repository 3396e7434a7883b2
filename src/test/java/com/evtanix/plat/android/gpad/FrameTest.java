/*
 * Robolectric tests that drive the app through AppHost from LogoActivity into Hexin and then act
 * on it as a user would. They click buttons on dialogs that AppHost.dialog finds by title
 * resource, press back through onKeyDown, and post messages or CommunicationHub events. After each
 * step they run the main looper with idle(), run or runUntil. Outcomes are checked on the current
 * activity, the views under its content root, the "Disclaimer" preferences and the clients in
 * ClientRegistry. ShadowDialog keeps every dialog shown in a test, so tests that start the app a
 * second time reset it first.
 */
package com.evtanix.plat.android.gpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import com.evtanix.ui.component.BottomLeftToolBar;
import com.evtanix.ui.component.BottomRightToolBar;
import com.evtanix.ui.component.ColumnDragableTable;
import com.evtanix.ui.component.Register;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ClientRegistry;
import unnamed.CommunicationHub;
import unnamed.DataMessage;
import unnamed.DataRequest;
import unnamed.MessageChannel;
import unnamed.MessageData;
import unnamed.RequestData;
import unnamed.UiEvent;

/**
 * The start flow, the main frame and its navigation: disclaimer, no network, both exits, the
 * dialogs of DialogCreator, frames shown through UiEvent and left through back, a toolbar
 * DataMessage reaching the quote table, and a rotation rebuilding the frame.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {
    /**
     * The application context; the tests read the named preferences through it and set its target
     * SDK before AppHost starts an activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's main looper is paused, so work posted by clicks or handler sends runs only
     * when this drains the queue.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * AppHost.find searches below this root, so a view counts as present only while its frame is
     * attached; frame switches are detected this way.
     */
    private static View content(AppHost host) {
        return host.activity.findViewById(android.R.id.content);
    }

    @Test
    public void firstStartAgreedReachesTheMainFrameAndNextStartSkipsTheDisclaimer() throws Exception {
        // The flag's preferences are private, which platforms from N on require.
        context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        AppHost host = new AppHost().start();
        // First run: the disclaimer waits for the user's agreement.
        AlertDialog disclaimer = AppHost.dialog(R.string.mzsm_title);
        assertNotNull(disclaimer);
        // Agreeing is what moves the start on; runUntil then waits for the current activity to
        // become Hexin.
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> host.activity instanceof Hexin, 20000);
        assertTrue(host.activity instanceof Hexin);
        assertNotNull(AppHost.find(content(host), ColumnDragableTable.class));
        assertNotNull(AppHost.find(content(host), BottomLeftToolBar.class));
        // Mode 0 is MODE_PRIVATE, the mode the target SDK set above requires.
        SharedPreferences prefs = context.getSharedPreferences("Disclaimer", 0);
        assertTrue(prefs.getBoolean("has_agree_disclaimer", false));

        // Without the reset, dialog() could still find the first start's disclaimer, and the null
        // check below would fail.
        ShadowDialog.reset();
        AppHost again = new AppHost().start();
        assertNull(AppHost.dialog(R.string.mzsm_title));
        assertTrue(again.activity instanceof Hexin);
    }

    @Test
    public void rejectLeavesWithoutStoringOrOpeningHexin() throws Exception {
        AppHost host = new AppHost().start();
        AppHost.dialog(R.string.mzsm_title).getButton(DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        // Rejecting must neither store the flag nor switch to Hexin; the activity only finishes.
        host.run(500);
        assertTrue(host.activity instanceof LogoActivity);
        assertTrue(host.activity.isFinishing());
        // contains() is used rather than getBoolean(), so even a stored false would fail the test.
        assertFalse(context.getSharedPreferences("Disclaimer", 0)
                .contains("has_agree_disclaimer"));
    }

    private AppHost startWithoutNetwork() throws Exception {
        // The agreement is recorded first so the disclaimer does not come up ahead of the dialog
        // these tests expect.
        AppHost.agreed();
        return new AppHost().start(null);
    }

    @Test
    public void noNetworkGoOnOpensHexin() throws Exception {
        AppHost host = startWithoutNetwork();
        assertTrue(host.activity instanceof LogoActivity);
        AppHost.dialog(R.string.network_noavailable_title)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> host.activity instanceof Hexin, 20000);
        assertTrue(host.activity instanceof Hexin);
    }

    @Test
    public void noNetworkQuitAndCancelLeave() throws Exception {
        AppHost host = startWithoutNetwork();
        AppHost.dialog(R.string.network_noavailable_title)
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(500);
        assertTrue(host.activity instanceof LogoActivity);
        assertTrue(host.activity.isFinishing());

        // Clears the first start's dialog so the lookup below returns the one from the second
        // start.
        ShadowDialog.reset();
        AppHost other = new AppHost().start(null);
        // cancel() dismisses without any button, as back on the dialog does; this path must end
        // the activity as well.
        AppHost.dialog(R.string.network_noavailable_title).cancel();
        other.run(500);
        assertTrue(other.activity instanceof LogoActivity);
        assertTrue(other.activity.isFinishing());
    }

    @Test
    public void backInLogoActivityAsksAndOkLeaves() throws Exception {
        AppHost host = new AppHost().start();
        // LogoActivity consumes back and shows its dialog at once, so the lookup needs no idle()
        // first.
        assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = AppHost.dialog(R.string.revise_notice);
        // getMessage gives a CharSequence, so both sides are compared as Strings.
        assertEquals(host.activity.getString(R.string.dialog_exit_info),
                String.valueOf(shadowOf(exit).getMessage()));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void backInHexinAsksThroughTheHandlerAndOkEndsIt() throws Exception {
        AppHost host = AppHost.startToHexin();
        // In Hexin the key is answered through the controller's handler, so the dialog exists only
        // after idle() below.
        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        AlertDialog exit = AppHost.dialog(R.string.notice);
        assertEquals(host.activity.getString(R.string.exit_dialog_info),
                String.valueOf(shadowOf(exit).getMessage()));
        // Showing the dialog alone must not end the activity; only its positive button does.
        assertFalse(host.activity.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(host.activity.isFinishing());
    }

    /**
     * Posts a Message with what 21 and the MessageData as obj to the controller's handler, then
     * drains the looper so the dialog is up on return.
     */
    private static void showDialog(MessageData data) {
        Message message = new Message();
        message.what = 21;
        message.obj = data;
        Hexin.controller.getHandler().sendMessage(message);
        idle();
    }

    @Test
    public void signInDialogSendsTheSignInRequest() throws Exception {
        AppHost.startToHexin();
        MessageData data = new MessageData();
        data.setDialogId(2621);
        data.setTitle("sign in");
        data.setMessage("please sign in");
        showDialog(data);
        AlertDialog signIn = null;
        // Every dialog shown in this test is in the list, so the sign-in dialog is picked by its
        // title; the last match is kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if ("sign in".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                signIn = (AlertDialog) dialog;
            }
        }
        assertEquals("please sign in", String.valueOf(shadowOf(signIn).getMessage()));
        signIn.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        DataRequest sent = null;
        // Scans client ids 10001 to 10099 for a DataRequest whose page id is 2012; the last such
        // client wins.
        for (int id = 10001; id < 10100; id++) {
            MessageChannel client = ClientRegistry.getClient(id);
            if (client instanceof DataRequest && ((DataRequest) client).getPageId() == 2012) {
                sent = (DataRequest) client;
            }
        }
        assertNotNull(sent);
        // needResponse is private, so it is read by reflection; the sign-in request must ask for a
        // reply.
        assertTrue((Boolean) ReflectionHelpers.getField(sent, "needResponse"));
    }

    /** The stand-in's count of connections the app made, from its log. */
    private static int connections(File log) {
        try {
            // The limit -1 keeps trailing empty parts, so the count holds even when the log ends
            // with the phrase: "x client connected" splits into ["x", ""], giving 1, where the
            // default split would drop the empty part and give 0.
            return new String(Files.readAllBytes(log.toPath()), "UTF-8").split("client connected", -1).length - 1;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    public void retryDialogsReconnectToTheServer() throws Exception {
        File log = File.createTempFile("standin", ".log");
        log.deleteOnExit();
        // Port 9528 is passed explicitly; startToHexin must connect to whatever listens there.
        Process standIn = AppHost.standIn(9528, log);
        try {
            AppHost host = AppHost.startToHexin();
            // The first connection comes from the start itself, so each retry dialog should add
            // exactly one more.
            host.runUntil(() -> connections(log) == 1, 10000);
            // Each pair holds a dialog id to post and the title resource of the dialog it should
            // show.
            int[][] dialogs = { { 2283, R.string.network_retry_title }, { 2284, R.string.network_time_out_retry_title } };
            for (int i = 0; i < dialogs.length; i++) {
                MessageData retry = new MessageData();
                retry.setDialogId(dialogs[i][0]);
                showDialog(retry);
                AppHost.dialog(dialogs[i][1]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Start gives 1, so the first retry (i = 0) expects 2 and the second expects 3;
                // the copy is a fresh final local that the lambda can capture.
                int expected = i + 2;
                // The count before the click, so a toast already shown cannot satisfy the wait
                // below.
                int toasts = ShadowToast.shownToastCount();
                host.runUntil(() -> connections(log) == expected && ShadowToast.shownToastCount() > toasts
                        && "连接成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
                assertEquals(expected, connections(log));
                assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // destroy and waitFor run even when an assertion fails, so the process and its port do
            // not outlive the test.
            standIn.destroy();
            standIn.waitFor();
        }
    }

    @Test
    public void registerFrameOpensAndItsBackReturnsToTheSameTable() throws Exception {
        AppHost host = AppHost.startToHexin();
        // Kept so the test can later check that back restores this very instance rather than a
        // rebuilt table.
        ColumnDragableTable table = AppHost.find(content(host), ColumnDragableTable.class);
        CommunicationHub.dispatch(new UiEvent(1, 2003));
        Register register = AppHost.find(content(host), Register.class);
        assertNotNull(register);
        // The new frame replaces the main frame's view; the table is detached, not just hidden.
        assertNull(AppHost.find(content(host), ColumnDragableTable.class));

        register.findViewById(R.id.back).performClick();
        // assertSame: the table that comes back is the detached object itself.
        assertSame(table, AppHost.find(content(host), ColumnDragableTable.class));
        // With only the main frame left, back keeps it.
        CommunicationHub.dispatch(new unnamed.NavigateBackRequest(1, null));
        assertSame(table, AppHost.find(content(host), ColumnDragableTable.class));
    }

    @Test
    public void backAfterARotationRebuildsTheCoveredFrameForTheNewOrientation() throws Exception {
        AppHost host = AppHost.startToHexin();
        CommunicationHub.dispatch(new UiEvent(1, 2003));
        // Switches the resource qualifiers to landscape; onConfigurationChanged then receives the
        // new configuration.
        RuntimeEnvironment.setQualifiers("+land");
        host.activity.onConfigurationChanged(host.activity.getResources().getConfiguration());
        CommunicationHub.dispatch(new unnamed.NavigateBackRequest(1, null));
        BottomLeftToolBar toolBar = AppHost.find(content(host), BottomLeftToolBar.class);
        assertNotNull(toolBar);
        // BottomRightToolBar is a subclass of BottomLeftToolBar, so this excludes it.
        assertFalse(toolBar instanceof BottomRightToolBar);
    }

    private static int pageId(ColumnDragableTable table) {
        // pageId is private; the returned Object is unboxed to int.
        return ReflectionHelpers.getField(table, "pageId");
    }

    @Test
    public void dataMessageForAnotherIdLeavesTheTable() throws Exception {
        AppHost host = AppHost.startToHexin();
        ColumnDragableTable table = AppHost.find(content(host), ColumnDragableTable.class);
        int page = pageId(table);
        // A toolbar-select message whose ids hold 1391; the table's page id must stay as it was.
        CommunicationHub.dispatch(new DataMessage(1,
                new RequestData(RequestData.TYPE_TOOLBAR_SELECT, 26, 1282, new int[] { 1391 })));
        assertEquals(page, pageId(table));
    }
}
