package com.evtanix.plat.android.gpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtanix.net.CommunicationService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import unnamed.AndroidAppFrame;

/**
 * The host's part of a start under Robolectric: builds LogoActivity, runs the main looper, creates
 * CommunicationService when the app starts it and hands its binder to the app's bindService, opens
 * each activity the app starts, and prints what the screen shows. It creates nothing of the app's
 * own. Run it with `mvn -q test -Dtest=AppHost`
 * (-Dapp.seconds=N sets how long the app runs, 8 by default; -Dapp.tap=同意,板块 taps those texts in
 * order, each once it shows).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public Activity activity;
    public org.robolectric.android.controller.ActivityController<? extends Activity> controller;
    public Service service;
    private int toasts;
    /** Texts to tap as a user would, in order, each once it shows (-Dapp.tap=同意,...). */
    private final java.util.LinkedList<String> taps = new java.util.LinkedList<>(
            java.util.Arrays.asList(System.getProperty("app.tap", "").split(",")));

    /** Starts LogoActivity as a fresh launch on a device with wifi. */
    public AppHost start() throws Exception {
        // Named as a real network is (Robolectric's default has no type name).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        return start(wifi);
    }

    /**
     * Starts LogoActivity on a device whose active network is the given one (null: none). Statics
     * left by an earlier run in this JVM are cleared first.
     */
    public AppHost start(NetworkInfo network) throws Exception {
        CommunicationService old = CommunicationService.getInstance();
        if (old != null) {
            // Its receiver was registered with an earlier test's application, which is gone.
            ReflectionHelpers.setField(old, "connectionReceiver", null);
            old.onDestroy();
        }
        Field frame = AndroidAppFrame.class.getDeclaredField("instance");
        frame.setAccessible(true);
        frame.set(null, null);
        Hexin.controller = null;
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        controller = Robolectric.buildActivity(LogoActivity.class).setup();
        activity = controller.get();
        // Until the splash waits on the user or has handed over (at most 20 s on a slow machine).
        return runUntil(() -> !(activity instanceof LogoActivity) || activity.isFinishing()
                || dialog(R.string.mzsm_title) != null || dialog(R.string.network_noavailable_title) != null, 20000);
    }

    /** Stores the disclaimer as agreed, as a user's earlier run would have. */
    public static void agreed() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Disclaimer", 0).edit()
                .putBoolean("has_agree_disclaimer", true).commit();
    }

    /** Starts the app, the disclaimer agreed before, up to Hexin. */
    public static AppHost startToHexin() throws Exception {
        agreed();
        AppHost host = new AppHost().start();
        org.junit.Assert.assertTrue(host.activity instanceof Hexin);
        return host;
    }

    /**
     * Starts the stand-in (stubs/StandIn.java, run by this JVM's java) on the TCP port and a free
     * HTTP port, its output in the log, and waits for its ready line.
     */
    public static Process standIn(int tcpPort, File log) throws Exception {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/StandIn.java", String.valueOf(tcpPort), "0")
                .redirectErrorStream(true).redirectOutput(log).start();
        for (int i = 0; i < 600 && process.isAlive()
                && !new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("StandIn ready"); i++) {
            Thread.sleep(100);
        }
        if (!process.isAlive()) {
            throw new IllegalStateException("the stand-in did not start (port " + tcpPort + " taken?)");
        }
        return process;
    }

    /** Runs the app for the given time: the main looper, started services and activities. */
    public AppHost run(long millis) throws Exception {
        return runUntil(() -> false, millis);
    }

    /** Runs the app until the condition holds or the time is up. */
    public AppHost runUntil(java.util.function.BooleanSupplier done, long millis) throws Exception {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = app.getNextStartedService();
            if (intent != null && service == null
                    && CommunicationService.class.getName().equals(intent.getComponent().getClassName())) {
                service = Robolectric.buildService(CommunicationService.class, intent).create().get();
                app.setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
            }
            intent = app.getNextStartedActivity();
            if (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                controller = Robolectric.buildActivity(type, intent).setup();
                activity = controller.get();
            }
            if (!taps.isEmpty() && (taps.peek().isEmpty() || tapOnScreen(taps.peek()))) {
                taps.remove();
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (done.getAsBoolean()) {
                break;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** The first view of the type in the tree, depth first; null when there is none. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button with this text in an open dialog; false when there is none. */
    public static boolean tap(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View button = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (button != null) {
                System.out.println("tap: " + text);
                button.performClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Clicks the view with this text in an open dialog, else on the screen; a list row is clicked
     * as its list's item. False when there is none.
     */
    public boolean tapOnScreen(String text) {
        if (tap(text)) {
            return true;
        }
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            return false;
        }
        System.out.println("tap: " + text);
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return true;
            }
        }
        view.performClick();
        return true;
    }

    /** The shown text view whose text, blanks aside, is the given one. */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown()
                && text.equals(((TextView) view).getText().toString().replaceAll("\\s", ""))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The open alert dialog with the given title, or null. */
    public static AlertDialog dialog(int titleId) {
        String title = RuntimeEnvironment.getApplication().getString(titleId);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The visible texts of the current activity and of each open dialog. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        out.append("activity: ").append(activity.getClass().getSimpleName()).append('\n');
        texts(activity.getWindow().getDecorView(), out, "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            out.append("dialog:\n");
            if (dialog instanceof AlertDialog) {
                CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
                CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
                out.append("  title: ").append(title).append("\n  message: ").append(message).append('\n');
            }
            texts(dialog.getWindow().getDecorView(), out, "  ");
        }
        return out.toString();
    }

    /** Texts in reading order; the texts of a group that holds only texts (a row) share a line. */
    private static void texts(View view, StringBuilder out, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), row, "");
                if (group.getChildAt(i) instanceof ViewGroup) {
                    row.setLength(0);
                    break;
                }
            }
            if (row.length() > 0) {
                out.append(indent).append(row.toString().trim().replace('\n', '|')).append('\n');
                return;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out, indent);
            }
        }
    }

    @Test
    public void start_app() throws Exception {
        start().run(Long.getLong("app.seconds", 8) * 1000);
        System.out.println(screen());
    }
}
