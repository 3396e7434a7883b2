package com.evtanix.plat.android.gpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.net.CommunicationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a start under Robolectric: builds LogoActivity, runs the main looper, creates
 * CommunicationService when the app starts it and hands its binder to the app's bindService, opens
 * each activity the app starts, and prints what the screen shows. It creates nothing of the app's
 * own. Run it with `mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false`
 * (-Dapp.seconds=N sets how long the app runs, 8 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public Activity activity;
    public Service service;
    private int toasts;

    public AppHost start() {
        activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
        return this;
    }

    /** Runs the app for the given time: the main looper, started services and activities. */
    public AppHost run(long millis) throws InterruptedException {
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
                activity = Robolectric.buildActivity(type, intent).setup().get();
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return this;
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

    private static void texts(View view, StringBuilder out, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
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
