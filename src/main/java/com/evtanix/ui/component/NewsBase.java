package com.evtanix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ListView;

import com.evtanix.plat.android.gpad.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import unnamed.AttrIds;
import unnamed.ColumnTable;
import unnamed.Logger;
import unnamed.NewsData;
import unnamed.NewsStreamParser;
import unnamed.NewsXmlParser;

/**
 * 资讯列表基类: a ListView whose pages are fetched over HTTP by its data request. Each page is
 * parsed on the request's thread; onNewsDataParsed and onStatusChanged are called on the UI
 * thread.
 */
public abstract class NewsBase extends ListView {

	/** 一页数据处理完成 */
	public static final int STATUS_PAGE_FINISHED = 2;
	/** 请求结束: the page failed, could not be parsed, or had no rows */
	public static final int STATUS_REQUEST_ENDED = 4;

	/** 列表项的布局 */
	public int itemLayoutId;
	/** 资讯地址 */
	public String url;
	protected NewsRequest dataRequest = new NewsRequest();
	private volatile boolean requesting = false;
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	public NewsBase(Context context) {
		super(context);
		init(context, null);
	}

	public NewsBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public NewsBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Reads the item layout (the project's news item by default) and the url from the NewsGroup
	 * attributes.
	 */
	protected void init(Context context, AttributeSet attrs) {
		itemLayoutId = R.layout.view_newsgroup_item;
		if (context != null && attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.newsGroup);
			itemLayoutId = a.getResourceId(R.styleable.NewsGroup_itemLayout, itemLayoutId);
			url = a.getString(R.styleable.NewsGroup_newsUrl);
			a.recycle();
		}
	}

	protected String getLogTag() {
		return "NewsBase";
	}

	/** @return true from request() until the page has been handed over */
	public boolean isRequesting() {
		return requesting;
	}

	protected abstract void onStatusChanged(int status);

	protected abstract void onNewsDataParsed(NewsData data);

	/**
	 * Fetches one page on its own thread and parses it with the given parser.
	 */
	protected class NewsRequest {

		public void request(final String pageUrl, final NewsStreamParser parser) {
			requesting = true;
			new Thread("NewsRequest") {
				@Override
				public void run() {
					final NewsData data = NewsXmlParser.parseNewsWithParser(
							openStream(pageUrl), parser);
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							onPageLoaded(pageUrl, data);
						}
					});
				}
			}.start();
		}
	}

	private InputStream openStream(String pageUrl) {
		try {
			return new URL(pageUrl).openStream();
		} catch (IOException e) {
			Logger.error(getLogTag(), "open " + pageUrl, e);
			return null;
		}
	}

	/**
	 * A page that throws in onNewsDataParsed is dropped; a missing, dropped or empty page ends the
	 * request.
	 */
	private void onPageLoaded(String pageUrl, NewsData data) {
		requesting = false;
		boolean parsed = false;
		if (data != null) {
			try {
				onNewsDataParsed(data);
				parsed = true;
			} catch (RuntimeException e) {
				Logger.error(getLogTag(), "drop page " + pageUrl, e);
			}
		}
		if (parsed) {
			onStatusChanged(STATUS_PAGE_FINISHED);
		}
		if (!parsed || ((ColumnTable) data).getRowCount() == 0) {
			onStatusChanged(STATUS_REQUEST_ENDED);
		}
	}
}
