package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtanix.ui.component.Browser;

/**
 * Keeps Browser's loaded flag and hands trusted app urls to Browser instead of loading them.
 */
public class BrowserViewClient extends WebViewClient {
    final Browser browser;

    public BrowserViewClient(Browser browser) {
        this.browser = browser;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Browser.setLoaded(browser, false);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Browser.setLoaded(browser, true);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The load stays pending, so the environment is told to cancel.
        Browser.notifyPendingOf(browser);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (Browser.isTrustedUrlOf(browser, url)) {
            Browser.handleUrlOf(browser, url);
            return true;
        }
        return false;
    }
}
