/*
 * WebView that takes a start URL and a font-size flag from styled attributes. In onFinishInflate
 * it enables JavaScript, sets its text size from the news_font_size preference (watching it for
 * changes only when the flag is set), installs its view and chrome clients and loads that URL.
 * handleUrl turns a URL into a BrowserAction from its first path segment and query pairs, and
 * handleAction either connects through NetworkManager or shares text with an ACTION_SEND intent.
 * Static helpers such as handleUrlOf, setLoaded and isTrustedUrlOf expose private state and
 * methods to other classes, and the back key walks page history when go-back is enabled.
 */
package com.evtanix.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evtanix.plat.android.gpad.R;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;

import unnamed.ActivityHolder;
import unnamed.AndroidAppFrame;
import unnamed.Logger;
import unnamed.AttrIds;
import unnamed.BrowserAction;
import unnamed.BrowserChromeClient;
import unnamed.BrowserTouchListener;
import unnamed.BrowserViewClient;
import unnamed.FontDialogDismissListener;
import unnamed.FontSizeItemClickListener;
import unnamed.NetworkManager;
import unnamed.PrefsUtil;

public class Browser extends WebView implements SharedPreferences.OnSharedPreferenceChangeListener, DialogInterface.OnCancelListener {

    /**
     * Starts true; while false, notifyPending cancels the app environment. Other classes change it
     * through setLoaded.
     */
    private boolean loaded = true;
    private boolean fontSizeEnabled = false;
    private boolean goBackEnabled = false;
    private String url;
    /**
     * Font-size index 0 to 3, with 1 for normal; stored even when it maps to no text size.
     */
    private int fontType;
    private Context context;

    public Browser(Context context) {
        super(context);
        init(context, null);
    }

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Browser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Attribute 1 is the start URL and attribute 2 the font-size flag; both are read here before
     * onFinishInflate uses them.
     */
    private void init(Context context,AttributeSet attrs){
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.BROWSER_STYLEABLE);
        setUrl(typedArray.getString(1));

        fontSizeEnabled = typedArray.getBoolean(2, false);
        typedArray.recycle();
        this.setOnTouchListener(new BrowserTouchListener(this));
    }

    /**
     * The cookie string is ignored; the current page is simply reloaded.
     */
    public void cookieUpdated(String cookie) {
        reload();
    }

    public static Context getHostContext(Browser browser) {
        return browser.context;
    }

    private void handleUrl(String url) {
        String name = "";
        String[] params = null;

        try {
            // The URL is parsed as sent, so an encoded "&", "=" or "?" stays inside its value;
            // handleAction decodes each value once the query is split.
            URL urlUri = new URL(url);
            String urlPath = urlUri.getPath();
            String query = urlUri.getQuery();
            if (!"".equals(urlPath) && urlPath != null) {
                String [] strings = urlPath.split("/");
                if(strings != null){
                    name = strings[1];
                }
            }
            if (!"".equals(query) && query != null) {
                params = query.split("&");
            }
            BrowserAction browserAction = new BrowserAction(this);
            browserAction.setName(name);
            browserAction.setParams(params);
            browserAction.setContext(this.getContext());
            handleAction(browserAction);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e){
            // Any other failure, including a decode error from handleAction, is only logged and no
            // action runs.
            Logger.error("Browser", "Exception happend when a url was loading");
        }
    }

    public static void handleUrlOf(Browser browser, String url) {
        browser.handleUrl(url);
    }

    public static boolean isLoaded(Browser browser) {
        return browser.loaded;
    }

    /**
     * Shows a single-choice list from R.array.font_size with the stored news_font_size index
     * checked, default 1; item clicks and dismissal go to the two listener classes. That stored
     * index is the one onFinishInflate and onSharedPreferenceChanged turn into text sizes.
     */
    public static void createFontSettingDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final int defaultSize = PrefsUtil.getInt(activity, "_sp_font_size",
                "news_font_size", 1);
        builder.setTitle(R.string.font_size_setting);
        final ListView lv = new ListView(activity.getApplicationContext());
        lv.setAdapter(new ArrayAdapter(activity.getApplicationContext(),
                android.R.layout.simple_list_item_single_choice, activity.getResources().getStringArray(
                R.array.font_size)));

        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setItemChecked(defaultSize, true);
        lv.setCacheColorHint(0);
        builder.setView(lv);
        builder.setNegativeButton(R.string.button_cancel, null);
        final AlertDialog dialog = builder.create();
        lv.setOnItemClickListener(new FontSizeItemClickListener(activity, dialog));
        dialog.setOnDismissListener(new FontDialogDismissListener());
        dialog.show();
    }

    /**
     * Type 1 connects through a new NetworkManager, type 3 shares text and other types do nothing.
     * For type 3, "subject=Hi" keeps key subject with value Hi, "content=A%20B" decodes to "A B",
     * while "a=b=c" or "flag" split into other than two parts and are dropped. Keys are not
     * decoded.
     */
    private void handleAction(BrowserAction action) throws UnsupportedEncodingException {
        switch (action.getType()) {
            case 1:
                AndroidAppFrame frame = AndroidAppFrame.getInstance();
                // instanceof is false for null, so a missing frame skips the connect.
                if (frame instanceof AndroidAppFrame) {
                    NetworkManager manager = new NetworkManager(frame);
                    if (manager != null) {
                        manager.connect();
                    }
                }
                break;
            case 3:
                String[] params = action.getParams();
                if (params != null) {
                    HashMap<String, String> kvs = new HashMap<String, String>();
                    for (int i = 0; i < params.length; i++) {
                        String[] kv = params[i].split("=");
                        if (kv.length == 2) {
                            kvs.put(kv[0], URLDecoder.decode(kv[1], "utf-8"));
                        }
                    }
                    if (action.getContext() != null && action.getContext() instanceof Context) {
                        shareText(kvs.get("subject"), kvs.get("content"), action.getContext());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the URL parses and its lowercased host equals one of three listed
     * domains or ends with a dot plus one of them; null, unparsable or hostless URLs give false.
     */
    private boolean isTrustedUrl(String url) {
        if (url != null) {
            try {
                URL uri = new URL(url);
                String host = uri.getHost();
                if (host != null) {
                    host = host.toLowerCase(Locale.US);
                    if (isHostInDomain(host, "quotes.example") || isHostInDomain(host, "mirror.example") || isHostInDomain(host, "vendor.example"))
                        return true;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean isHostInDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public static boolean isTrustedUrlOf(Browser browser, String url) {
        return browser.isTrustedUrl(url);
    }

    /**
     * Acts only while loaded is false; reached from dialog cancel and from other classes through
     * notifyPendingOf.
     */
    private void notifyPending() {
        if (!loaded) {
            ActivityHolder environment = AndroidAppFrame.getInstance().getEnvironment();
            if (environment != null) {
                environment.onCancel();
            }
        }
    }

    public static void notifyPendingOf(Browser browser) {
        browser.notifyPending();
    }

    /**
     * Returns the value it stored, so the call can be used inline.
     */
    public static boolean setLoaded(Browser browser, boolean loaded) {
        browser.loaded = loaded;
        return loaded;
    }
    
    /**
     * Both fields must be non-null or nothing is sent; the text/plain ACTION_SEND intent lets the
     * system pick a receiving app.
     */
    private void shareText(String subject, String extraText, Context context) {
        if (subject != null && extraText != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, extraText);
            context.startActivity(intent);
        }
    }

    public int getFontType(){
        return fontType;
    }

    public String getPageTitle(){
        return this.getTitle();
    }

    /**
     * Overrides WebView.getUrl: returns the configured start URL, not the page currently shown.
     */
    public String getUrl(){
        return url;
    }

    public boolean isGoBackEnable(){
        return goBackEnabled;
    }

    /**
     * A null URL is ignored, as happens when no start URL attribute was given.
     */
    public void loadCustomerUrl(String url) {
        if (url != null) {
            Logger.debug("Browser","loadCustomerUrl:"+url);
            this.loadUrl(url);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        notifyPending();
    }

    @Override
    public void onFinishInflate() {
        // JavaScript is on and zoom off for every instance, whatever the font flag.
        WebSettings setting = this.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(false);
        setting.setCacheMode(WebSettings.LOAD_NORMAL);
        setting.setNavDump(true);

        // Index mapping: 0 smaller, 1 normal, 2 larger, 3 largest; another index leaves the text
        // size as is but is still stored as fontType. Registering this view as listener lets later
        // changes to news_font_size apply while it is shown.
        if (fontSizeEnabled) {
            SharedPreferences sp = this.getContext().getSharedPreferences("_sp_font_size",
                    Context.MODE_PRIVATE);
            sp.registerOnSharedPreferenceChangeListener(this);
            int fontSizeIndex = PrefsUtil.getInt(this.getContext(), "_sp_font_size",
                    "news_font_size", 1);
            switch (fontSizeIndex) {
                case 0: {
                    setting.setTextSize(TextSize.SMALLER);
                    break;
                }
                case 1: {
                    setting.setTextSize(TextSize.NORMAL);
                    break;
                }
                case 2: {
                    setting.setTextSize(TextSize.LARGER);
                    break;
                }
                case 3: {
                    setting.setTextSize(TextSize.LARGEST);
                }
            }
            setFontType(fontSizeIndex);
        } else {
            setting.setTextSize(TextSize.NORMAL);
            setFontType(1);
        }
        this.setWebViewClient(new BrowserViewClient(this));
        this.setWebChromeClient(new BrowserChromeClient(this));
        // 设置滚动条样式
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // The URL loads last, after both clients are set, so the first page load already goes
        // through them.
        loadCustomerUrl(this.getUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if(keyCode == KeyEvent.KEYCODE_BACK && isGoBackEnable()){
            Logger.debug("Browser", "onKeyDown keyCode:"+keyCode);
            if(canGoBack()){
                Logger.debug("Browser", "can goback");
                goBack();
                return result;
            }
        }
        Logger.debug("Browser", "onKeyDown event:"+event);
        try
        {
            result = super.onKeyDown(keyCode, event);
        }
        catch (Exception e)
        {
            Logger.error("Error", Log.getStackTraceString(e));
            Logger.debug("Browser", "onKeyDown exception:"+e.toString());
            Logger.debug("Browser", "onKeyDown do nothing!");
        }
        return result;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only news_font_size matters; fontType is stored before the same 0 to 3 mapping used in
        // onFinishInflate, and a value outside it leaves the text size unchanged.
        if (key.equals("news_font_size")) {
            try {
                WebSettings setting = this.getSettings();
                int index = sharedPreferences.getInt("news_font_size", 1);
                setFontType(index);
                switch (index) {
                    case 0: {
                        setting.setTextSize(TextSize.SMALLER);
                        break;
                    }
                    case 1: {
                        setting.setTextSize(TextSize.NORMAL);
                        break;
                    }
                    case 2: {
                        setting.setTextSize(TextSize.LARGER);
                        break;
                    }
                    case 3: {
                        setting.setTextSize(TextSize.LARGEST);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setFontType(int fontType){
        this.fontType = fontType;
    }

    public void setGoBackEnable(boolean isGoBackEnabled){
        goBackEnabled = isGoBackEnabled;
    }

    public void setUrl(String url){
        this.url = url;
    }
}
