/*
 * Web view for a component page. The back key steps back through the history of the WebView found
 * under R.id.souNiu, and falls back to normal key handling when there is no page to go back to.
 * The lifecycle callbacks do nothing.
 */
package com.evtanix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.evtanix.plat.android.gpad.R;

import unnamed.BaseRuntimeParam;
import unnamed.ComponentLifecycle;
import unnamed.Logger;

public class PadWebView extends WebView implements ComponentLifecycle {

	private WebView webView;
	private static String logTag = "PadWebView";

	public PadWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PadWebView(Context context) {
		super(context);
	}

	public PadWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PadWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	/**
	 * Only the constructor taking attrs calls this. findViewById returns this view itself when its
	 * own id matches, so webView is either this view or a child with that id.
	 */
	public void init() {
		Logger.trace(logTag, "进入Begin---webView初始化");
		webView = (WebView) findViewById(R.id.souNiu);
		Logger.trace(logTag, "进入END---webView初始化");
	}

	@Override
	public void onForeground() {
	}

	@Override
	public void onBackground() {

	}

	@Override
	public int OnNotifyProcess(String stock) {
		return 0;
	}

	@Override
	public void onRemove() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the page stays open while web history remains.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			Logger.trace(logTag, "loadCustomerUrl==onKeyDown====");
			webView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void screenChange() {
	}

	@Override
	public void onActivity() {
	}

	@Override
	public void lock() {

	}

	@Override
	public void unlock() {

	}

	@Override
	public void onPageFinishInflate() {
	}

	@Override
	public void parseRuntimeParam(BaseRuntimeParam param) {
	}

}
