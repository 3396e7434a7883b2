package unnamed;

import android.content.Context;

import com.evtanix.ui.component.Browser;

/**
 * An app url taken apart by Browser: its first path segment names the action and its query
 * pairs are the parameters.
 */
public class BrowserAction {
    final Browser browser;
    private String name;
    private String[] params;
    private Context context;

    public BrowserAction(Browser browser) {
        this.browser = browser;
    }

    /**
     * "connect" is 1 and "share" is 3; any other name is 0, which Browser ignores.
     */
    public int getType() {
        if ("connect".equals(name)) {
            return 1;
        }
        if ("share".equals(name)) {
            return 3;
        }
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getParams() {
        return params;
    }

    public void setParams(String[] params) {
        this.params = params;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
