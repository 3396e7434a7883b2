/*
 * Tests Browser, PadWebView and the Register page under Robolectric. A Browser is built the way
 * inflation builds it, and its WebViewClient is taken from the shadow and called directly with
 * urls. Share urls must start an ACTION_SEND with percent-decoded extras, and a connect url must
 * make the app reconnect to a local ServerSocket. Other tests check that the font dialog's choice
 * is stored and followed, that the back key walks history in both views, and that the register
 * form reports its checks in order. Each test gets a fresh activity from setUp, and tearDown
 * closes the server process, the socket and the app's service.
 */
package com.evtanix.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.evtanix.plat.android.gpad.AppHost;
import com.evtanix.plat.android.gpad.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import unnamed.CommunicationHub;
import unnamed.UiEvent;

/**
 * Browser (its url, trusted app urls, font size, back), PadWebView's back, and the register page:
 * its checks in order and a valid form answered by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * Fresh for each test; the reconnect test swaps in the app's activity so its Browser lives
     * inside the running app.
     */
    private Activity activity;
    private Process standIn;
    private ServerSocket server;
    private AppHost host;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (standIn != null) {
            standIn.destroy();
            standIn.waitFor();
        }
        if (server != null) {
            server.close();
        }
        // host stays null in tests that never start the app, and its service may be null, hence
        // both checks.
        if (host != null && host.service != null) {
            host.service.onDestroy();
        }
    }

    /** What LayoutInflater does for a Browser in a layout: the constructor with attributes, then onFinishInflate. */
    private Browser browser(String url, boolean fontSizeEnabled) {
        // Attribute values are given as strings, as in XML layout files.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.url, url)
                .addAttribute(R.attr.fontSizeEnabled, String.valueOf(fontSizeEnabled))
                .build();
        Browser browser = new Browser(activity, attrs);
        // The Browser loads its url attribute only here, as the next test's first assertion shows
        // right after this call.
        browser.onFinishInflate();
        return browser;
    }

    private static WebViewClient client(Browser browser) {
        // The client the Browser installed on itself, read through ShadowWebView.
        return ((ShadowWebView) shadowOf(browser)).getWebViewClient();
    }

    @Test
    public void browserLoadsItsUrlAndATrustedShareUrlSharesText() {
        Browser browser = browser("http://quotes.example/news/1.html", false);
        assertEquals("http://quotes.example/news/1.html", shadowOf(browser).getLastLoadedUrl());

        // True means the Browser handled the url itself; each value is percent-decoded, so %20
        // becomes a space.
        assertTrue(client(browser).shouldOverrideUrlLoading(browser,
                "http://m.quotes.example/share?subject=%E6%B6%A8&content=Hello%20there"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("涨", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello there", intent.getStringExtra(Intent.EXTRA_TEXT));

        // Encoded "&", "=", "?" and "+" stay inside their values.
        assertTrue(client(browser).shouldOverrideUrlLoading(browser,
                "http://m.quotes.example/share?subject=A%26B&content=1%2B1%3D2%3F"));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("A&B", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("1+1=2?", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Runs the app until a client connects to the server, or the time is up. */
    private Socket accept(AppHost host, long millis) throws Exception {
        // A 50 ms accept timeout alternating with 50 ms of app running is needed because the app
        // only makes progress inside host.run; the method returns null once the time is up.
        server.setSoTimeout(50);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                return server.accept();
            } catch (SocketTimeoutException e) {
                host.run(50);
            }
        }
        return null;
    }

    @Test
    public void trustedConnectUrlReconnects() throws Exception {
        host = AppHost.startToHexin();
        // No server yet: the app has tried its one address and given up.
        host.runUntil(() -> AppHost.dialog(R.string.network_retry_title) != null, 20000);
        server = new ServerSocket();
        // Reuse lets the port be bound again right after an earlier test's server released it.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", 9528));
        // Proves the app does not reconnect on its own within 1.5 seconds, so the later connection
        // is owed to the url.
        assertNull(accept(host, 1500));

        activity = host.activity;
        Browser browser = browser("http://quotes.example/", false);
        // The connect url is handled by the Browser and makes the app open a new connection within
        // 5 seconds.
        assertTrue(client(browser).shouldOverrideUrlLoading(browser, "http://quotes.example/connect"));
        Socket socket = accept(host, 5000);
        assertNotNull(socket);
        socket.close();
    }

    @Test
    public void untrustedAndLookalikeHostsLoadAsPages() {
        Browser browser = browser("http://quotes.example/", false);
        // A host outside quotes.example returns false, so the WebView loads it as a page.
        assertFalse(client(browser).shouldOverrideUrlLoading(browser,
                "http://evil.example/share?subject=a&content=b"));
        // xquotes.example only ends with the same letters and is still loaded as a page, so the
        // host is not matched by plain suffix.
        assertFalse(client(browser).shouldOverrideUrlLoading(browser,
                "http://xquotes.example/share?subject=a&content=b"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharePairThatIsNotKeyValueIsDropped() {
        Browser browser = browser("http://quotes.example/", false);
        // The url is still handled, but the pair "content=b=c" has two "=" signs, and no share is
        // started.
        assertTrue(client(browser).shouldOverrideUrlLoading(browser,
                "http://quotes.example/share?subject=a&content=b=c"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fontChoiceIsStoredAndFollowedByAnOpenBrowser() {
        // The preferences are private, which platforms from N on require.
        activity.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        Browser browser = browser("http://quotes.example/", true);
        // With no stored choice a font-enabled Browser starts at NORMAL.
        assertEquals(TextSize.NORMAL, browser.getSettings().getTextSize());

        Browser.createFontSettingDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        // The dialog's list marks item 1, matching NORMAL, before anything is chosen.
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(null, 2, 2);
        // Runs the click's posted work so the choice is saved and the dialog dismissed.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(2, activity.getSharedPreferences("_sp_font_size", 0).getInt("news_font_size", -1));
        // The open Browser follows the stored choice without being rebuilt: item 2 means LARGER
        // and font type 2.
        assertEquals(TextSize.LARGER, browser.getSettings().getTextSize());
        assertEquals(2, browser.getFontType());

        Browser.createFontSettingDialog(activity);
        list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // A new dialog marks the stored choice, item 2.
        assertEquals(2, list.getCheckedItemPosition());
    }

    /** The engine's part: two pages visited. */
    private static void history(android.webkit.WebView view) {
        ShadowWebView shadow = shadowOf(view);
        // Two entries give one earlier page, so exactly one back step is possible.
        shadow.pushEntryToHistory("http://quotes.example/a.html");
        shadow.pushEntryToHistory("http://quotes.example/b.html");
    }

    @Test
    public void backWalksHistoryInBothViews() {
        // One ACTION_DOWN event is reused for every press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        Browser browser = browser("http://quotes.example/a.html", false);
        // Going back is switched on by hand for the Browser; the PadWebView below has no such
        // call.
        browser.setGoBackEnable(true);
        history(browser);
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The count stays at 1, so the second press does not go back again once no earlier page is
        // left.
        assertEquals(1, shadowOf(browser).getGoBackInvocations());

        PadWebView pad = new PadWebView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.id, "@id/souNiu").build());
        history(pad);
        assertTrue(pad.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(pad).getGoBackInvocations());
        pad.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(pad).getGoBackInvocations());
    }

    /**
     * Sets all four fields on every call, so nothing from an earlier case carries over.
     */
    private static void fill(View page, String user, String password, String confirm, String mail) {
        ((EditText) page.findViewById(R.id.register_user_edit)).setText(user);
        ((EditText) page.findViewById(R.id.register_password_edit)).setText(password);
        ((EditText) page.findViewById(R.id.register_password_confirm_edit)).setText(confirm);
        ((EditText) page.findViewById(R.id.register_mail)).setText(mail);
    }

    private static String confirm(View page) {
        // Clearing first makes getLatestAlertDialog see only this click's dialog, or null when the
        // form raises none.
        ShadowAlertDialog.reset();
        page.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void registerChecksEachFieldInOrder() {
        View page = LayoutInflater.from(activity).inflate(R.layout.page_register, null);
        // Each case expects the message of the first failing check; for example a 17-character
        // password with an empty confirmation still reports pwd_length, so length is checked
        // before confirmation.
        String[][] cases = {
                {"", "abc12345", "abc12345", "", activity.getString(R.string.userName_null)},
                {"li si", "abc12345", "abc12345", "", activity.getString(R.string.userName_ilegal)},
                {"li_si", "", "", "", activity.getString(R.string.pwd_null)},
                {"li_si", "abc12", "abc12", "", activity.getString(R.string.pwd_length)},
                {"li_si", "abcdefgh123456789", "", "", activity.getString(R.string.pwd_length)},
                {"li_si", "888888", "888888", "", activity.getString(R.string.pdw_too_simple)},
                {"li_si", "abc12345", "", "", activity.getString(R.string.pwd_confirm_null)},
                {"li_si", "abc12345", "abc12346", "", activity.getString(R.string.pwds_not_equals)},
                {"li_si", "abc12345", "abc12345", "li_si@quotes", activity.getString(R.string.email_invalid)},
        };
        for (String[] c : cases) {
            fill(page, c[0], c[1], c[2], c[3]);
            // The failure message lists the four inputs of the case.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3], c[4], confirm(page));
        }
    }

    @Test
    public void validFormIsAnsweredByTheServerAndATakenNameRefused() throws Exception {
        File log = File.createTempFile("standin", ".log");
        log.deleteOnExit();
        standIn = AppHost.standIn(9528, log);
        host = AppHost.startToHexin();
        // The same name is sent twice: with no mail it registers, then with a mail the server
        // refuses it as taken.
        for (String mail : new String[] {"", "li_si@quotes.example"}) {
            // Opens the register page anew each pass, since a finished form closes it.
            CommunicationHub.dispatch(new UiEvent(1, Register.FRAMEID));
            Register page = AppHost.find(host.activity.findViewById(android.R.id.content), Register.class);
            assertNotNull(page);
            fill(page, "li_si", "abc12345", "abc12345", mail);
            ShadowAlertDialog.reset();
            page.findViewById(R.id.confirm).performClick();
            host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
            String answer = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertTrue(answer, answer.contains(mail.isEmpty() ? "注册成功" : "已被注册"));
            // After the server's answer the register page is no longer shown.
            assertNull(AppHost.find(host.activity.findViewById(android.R.id.content), Register.class));
        }
    }
}
