package unnamed;

import android.webkit.WebChromeClient;

import com.evtanix.ui.component.Browser;

/**
 * Browser's chrome client; the default handling of page dialogs, titles and progress applies.
 */
public class BrowserChromeClient extends WebChromeClient {
    final Browser browser;

    public BrowserChromeClient(Browser browser) {
        this.browser = browser;
    }
}
