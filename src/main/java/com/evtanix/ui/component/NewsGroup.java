/*
 * Shows a paged news list. A runtime parameter supplies the url, loadData asks the parser-backed
 * request for one page, and onNewsDataParsed turns each parsed column table into NewsItem rows
 * that are posted to the adapter while updateHandler is told to refresh. onStatusChanged adds or
 * removes the progress footer as pages arrive, and an idle scroll that stops on the footer
 * requests the next page. The counters currentCount, totalCounts, totalPages and requestedPages
 * are shared by these paths and decide when paging stops. Across a screen switch, screenChange
 * puts the counters, url and items into the application's session map, and onFinishInflate or
 * goBackFromScreenChange reads them back.
 */
package com.evtanix.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.plat.android.gpad.HexinApplication;
import com.evtanix.plat.android.gpad.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.AttrIds;
import unnamed.BaseRuntimeParam;
import unnamed.ColumnTable;
import unnamed.CommunicationHub;
import unnamed.ComponentLifecycle;
import unnamed.DataMessage;
import unnamed.KeyValueItem;
import unnamed.Logger;
import unnamed.NewsData;
import unnamed.NewsGroupAdapter;
import unnamed.NewsGroupHandler;
import unnamed.NewsGroupRefreshRunnable;
import unnamed.NewsGroupReloadRunnable;
import unnamed.NewsItem;
import unnamed.NewsListResult;
import unnamed.NewsStreamParser;
import unnamed.NewsListParser;
import unnamed.RequestData;

/**
 * 新闻列表
 * 
 */
public class NewsGroup extends NewsBase implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ComponentLifecycle {

	/**
	 * Results of CommunicationHub.queryInt for a news seq. Only NEWS_INVALID and NEWS_READED
	 * change the read flag, so NEWS_UNREAD leaves the flag as it was before the query.
	 */
	public static final int NEWS_INVALID = 0;
	public static final int NEWS_UNREAD = 1;
	public static final int NEWS_READED = 2;

	/**
	 * Values of groupType, each choosing the part name used to query and save read state. Any
	 * other value leaves part null, so read state is neither queried nor saved.
	 */
	public static final int GROUP_TYPE_MRJX = 0;
	public static final int GROUP_TYPE_ZXG = 1;
	public static final int GROUP_TYPE_LMDH_LM = 2;

	/**
	 * Message codes sent to updateHandler.
	 */
	public static final int DATA_RECIVED_SUCCESS = 0;
	public static final int FOOTVIEW_CHECK = 1;
	public static final int DATA_RELOAD_SUCCESS = 2;
	public static final int DATA_RELOAD_SUCCESS_NULL = 3;

	/**
	 * Keys for the session map. screenChange writes them and both restore paths read them by array
	 * position, so indexes 0 to 7 must keep the same meaning in all three methods.
	 */
	public static final int[] SAVE_DATA_IDS = { 1, 2, 3, 4, 5, 6, 7, 8 }; // 分别对应的静态变量值是：CURRENTCOUNT,
																			// TOTALCOUNT,
																			// TOTAlPAGES,
																			// HASREQUESTEDPAGES,
																			// CURRENTREQUESTPAGECOUNTS;FIRSTVISIBLEPOSITION;URL;NEWSITEMLIST;

	public static final String NEWS_PART_SELFSTOCK = "自选股";
	public static final String NEWS_PART_DAYCHOSEN = "每日精选";

	public int currentCount;// 已经获取到的新闻个数
	public int totalCounts;// 列表总条数
	public int totalPages;// 总页数
	public int requestedPages;// 已经请求下来的页数
	public int firstVisiblePosition = 0;// 当前ListItem第一个item位置
	/**
	 * Progress row added below the items. Its list position equals currentCount, which
	 * onScrollStateChanged uses to detect that the end of the list was reached.
	 */
	public View footView;
	protected NewsStreamParser parser;
	protected boolean requestEnded = false;// request请求结束标志
	protected int groupType; // 表示该组为自选股、每日精选;栏目导航
	protected boolean hasFooter; // 是否有页脚
	public NewsGroupAdapter adapter;
	protected int currentRequestPageCount;// 本次请求回来的条数
	private String columnName;
	private static boolean useTestUrl = false;

	public NewsGroup(Context context) {
		super(context);
	}

	public NewsGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsGroup(Context context, AttributeSet attrs, int flag) {
		super(context, attrs, flag);
	}

	/**
	 * While true, parseRuntimeParam ignores its parameter, so the restored url and counters are
	 * not reset.
	 */
	private boolean screenChanging = false; // 是否屏幕切换

	/**
	 * Sets the flag on the given instance and returns the value it was given.
	 */
	public static boolean setScreenChanging(NewsGroup newsGroup,
			boolean screenChanging) {
		newsGroup.screenChanging = screenChanging;
		return screenChanging;
	}

	/**
	 * Substring that marks the url of a self-stock list. When such a request ends with no items,
	 * the list shows the empty-list notice.
	 */
	private static String xmlStockSelfTag = "xmlStockSelf";

	public static String getXmlStockSelfTag() {
		return xmlStockSelfTag;
	}

	@Override
	public int OnNotifyProcess(String stock) {
		return 0;
	}

	@Override
	protected String getLogTag() {
		return "NewsGroup";
	}

	/**
	 * 请求状态变化时更新列表底部
	 */
	@Override
	protected void onStatusChanged(int status) {

		Logger.debug("NewsGroup", "====statusChanged======status" + status);
		switch (status) {
		case STATUS_PAGE_FINISHED: // 一次请求完成
			try {
				updateFooterOnRequestFinish();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			break;
		case STATUS_REQUEST_ENDED: // 请求结束
			try {
				requestEnded = true;
				// Checking the count first avoids removing a footer that
				// updateFooterOnRequestFinish has already taken off.
				if (this.getFooterViewsCount() > 0) {// 移除FootView
					Logger.info("NewsGroup", "statusChanged removeFooterView =="
							+ this.toString());
					this.removeFooterView(footView);
				}
				// 若是自选股且没有数据,则显示对应文本
				if (url.indexOf(xmlStockSelfTag) != -1) {
					// Only a self-stock list with zero items gets the long toast; other empty
					// lists show nothing.
					if (this.currentCount == 0) {
						Toast.makeText(
								this.getContext(),
								this.getContext().getResources()
										.getString(R.string.zixun_nozixuangu),
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void lock() {

	}

	@Override
	public void unlock() {

	}

	/**
	 * 请求数据前，重设变量，清空集合，并更新界面
	 */
	private void resetCounters() {
		requestEnded = false;
		currentCount = 0;
		totalCounts = 0;
		totalPages = 0;
		requestedPages = 0;
		currentRequestPageCount = 0;
		adapter.clear();
		// Both codes are queued after the counters are zeroed and the adapter is cleared, so the
		// handler sees the empty state.
		updateHandler.obtainMessage(DATA_RECIVED_SUCCESS).sendToTarget();
		updateHandler.obtainMessage(FOOTVIEW_CHECK).sendToTarget();
	}

	/**
	 * 请求结束时，如果当前一次请求有数据返回，则更新ListView底部
	 */
	private void updateFooterOnRequestFinish() {
		Logger.debug("NewsGroup", "开始requestFinish()");
		// A page with no rows changes neither currentCount nor the footer.
		int currentRequestPageCounts = currentRequestPageCount;
		Logger.debug("NewsGroup", "======currentRequestPageCounts====="
				+ currentRequestPageCounts);
		Logger.debug("NewsGroup", "======hasRequestedPages=====" + requestedPages);
		// 一次请求完成时的操作
		if (currentRequestPageCounts > 0) {
			// 获取新闻条数
			currentCount += currentRequestPageCounts;
			Logger.debug("NewsGroup", "==currentCount===>" + currentCount
					+ "===>totalCounts" + totalCounts);
			Logger.debug("NewsGroup", "==hasRequestedPages===>" + requestedPages
					+ "===>totalPages" + totalPages);
			try {
				// Either equality ends paging. Example: totalCounts 45 over 3 pages of 20. After
				// page 1, currentCount is 20 and requestedPages is 1, so the footer is added if
				// absent. After page 3, currentCount is 45 and the footer is removed.
				if (currentCount == totalCounts || requestedPages == totalPages) {
					if (this.getFooterViewsCount() > 0) {
						Logger.debug("NewsGroup",
								"requestFinish()==removeFooterView=="
										+ this.toString());
						this.removeFooterView(footView);
					}
				} else {
					if (this.getFooterViewsCount() == 0) {
						Logger.debug("NewsGroup",
								"requestFinish()==addFooterView=="
										+ this.toString());
						this.addFooterView(footView);
					}
				}
			} catch (Exception e) {
				Logger.info("NewsGroup",
						"NewsGroup requestFinish() addFooterView Exception");
			}

		}
	}

	/**
	 * 构造下页的url
	 * */
	private String buildNextPageUrl() {
		String nextPageUrl = "";
		// Only the value after "page=" (5 characters) up to the next '&' is replaced; the rest of
		// the url is kept. Example: requestedPages 2 with "list?id=7&page=2&n=20" gives
		// "list?id=7&page=3&n=20". A url without a page parameter, such as "list?id=7", becomes
		// "list?id=7&page=3".
		int pageIndex = url.indexOf("page=");

		if (pageIndex != -1) {
			int pageEnd = url.indexOf('&', pageIndex);
			nextPageUrl = url.substring(0, pageIndex + 5)
					+ (requestedPages + 1)
					+ (pageEnd != -1 ? url.substring(pageEnd) : "");
		} else {
			nextPageUrl = url + "&page=" + (requestedPages + 1);
		}
		return nextPageUrl;
	}

	/**
	 * Runs once per parsed page. The table's total, pages and currentPage values replace
	 * totalCounts, totalPages and requestedPages, and each of the getRowCount rows becomes a
	 * NewsItem. Those three values must parse as integers, or parseInt throws out of this method.
	 * Each column array is read up to the row count, so every column needs at least that many
	 * entries.
	 */
	@Override
	protected void onNewsDataParsed(NewsData data) {// 将数据更新到适配器
		if (adapter != null) {
			Logger.debug("NewsGroup", "开始解析StuffBaseNewsStruct");
			ColumnTable column = (ColumnTable) data;
			columnName = column.getString("columnName");
			String totalcount = column.getString("total");
			totalCounts = Integer.parseInt(totalcount);
			totalPages = Integer.parseInt(column.getString("pages"));
			requestedPages = Integer.parseInt(column.getString("currentPage"));
			Logger.debug("NewsGroup", "totalCounts==>" + totalCounts);
			String[] newsModelSeq = column.getStrings("seq");
			String[] newsModelTitle = column.getStrings("title");
			String[] newsModelCtime = column.getStrings("ctime");
			String[] newsModelSource = column.getStrings("source");
			String[] newsModelUrl = column.getStrings("url");
			String[] newsModelDigest = column.getStrings("digest");
			String part = null;
			// Kept in the field because updateFooterOnRequestFinish adds it to currentCount when
			// the page-finished status arrives.
			currentRequestPageCount = column.getRowCount();
			Logger.debug("NewsGroup", "currentRequestPageCounts"
					+ this.currentRequestPageCount);
			if (GROUP_TYPE_ZXG == this.groupType) {
				part = NEWS_PART_SELFSTOCK;
			} else if (groupType == GROUP_TYPE_MRJX) {
				part = NEWS_PART_DAYCHOSEN;
			} else if (GROUP_TYPE_LMDH_LM == this.groupType) {
				part = columnName;
			}
			Logger.debug("NewsGroup", "part" + part);
			List<NewsItem> newsItemList = new ArrayList<NewsItem>();
			for (int i = 0; i < currentRequestPageCount; i++) {
				NewsItem newsItem = new NewsItem(this);
				newsItem.setSeq(newsModelSeq[i]);
				newsItem.setTitle(newsModelTitle[i].trim());
				newsItem.setCtime(newsModelCtime[i]);
				newsItem.setSource(newsModelSource[i]);
				newsItem.setUrl(newsModelUrl[i]);
				newsItem.setDigest(newsModelDigest[i]);
				// Each item records the page it came from. Read state is queried only for items
				// with a date, a non-null part and a page index of 4 or less; the rest stay
				// unread.
				newsItem.setIndex(requestedPages);
				newsItem.setRead(false);
				if (newsItem.getDate() != null && part != null
						&& newsItem.getIndex() <= 4) { // 查询是否已读
					Logger.info(getLogTag(),
							"initViews checkPage " + newsItem.getIndex());
					try {
						int nResult = CommunicationHub.queryInt(
								Integer.parseInt(newsItem.getSeq()), part);
						if (nResult == NEWS_INVALID) {
							newsItem.setRead(false);
						} else if (nResult == NEWS_READED) {
							newsItem.setRead(true);
						}
					} catch (Exception e) {
						Logger.info(getLogTag(), "EQNewsGroupItemModel has error seq: "
								+ newsItem.getSeq());
					}
				}
				newsItemList.add(newsItem);
			}

			// 在界面中显示数据
			try {
				// Items reach the adapter through post, which runs on the UI thread. An empty page
				// posts nothing and queues no message.
				if (newsItemList.size() > 0) {
					this.post(new NewsGroupReloadRunnable(this, newsItemList));
					updateHandler.obtainMessage(DATA_RECIVED_SUCCESS)
							.sendToTarget();
				}
			} catch (Exception e) {
				Logger.info("NewsGroup",
						"adapter.addModel(newsItemList) updateUIHandler notifyDataSetChanged Exception");
			}
		}
	}

	/**
	 * Writes the age of the item's ctime into updateTime. Example: an item 90 minutes old gives
	 * diffDays 0 and diffHours 1, so the text is "1小时前"; an item 45 days old shows its plain date.
	 * A ctime that fails to parse leaves the text unchanged. So does a ctime more than a minute in
	 * the future, because diffMins is then negative. Less than a minute ahead truncates to "0分钟前".
	 */
	public static void showUpdatime(TextView updateTime, NewsItem newsItem) {
		if (updateTime == null || newsItem == null)
			return;
		String time = newsItem.getCtime();
		Date date = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			date = simpleDateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date != null) {
			long currentTime = System.currentTimeMillis();
			long oldTime = date.getTime();
			long diffTime = currentTime - oldTime;
			// Integer division truncates, so an age of 23 hours 59 minutes counts as 0 days and
			// falls through to the hour branch.
			long diffDays = diffTime / (24 * 60 * 60 * 1000);
			if (diffDays < 30) { // 显示多少天前
				if (diffDays > 0) {
					updateTime.setText(diffDays + "天前");
				} else {// 显示多少小时前
					long diffHours = diffTime / (60 * 60 * 1000);
					if (diffHours > 0) {
						updateTime.setText(diffHours + "小时前");
					} else {// 显示多少分钟前
						long diffMins = diffTime / (60 * 1000);
						if (diffMins >= 0) {
							updateTime.setText(diffMins + "分钟前");
						}
					}
				}
			} else { // 显示具体日期
				SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.CHINA);
				updateTime.setText(simpleDateFormatDay.format(date));
			}
		}
	}

	/**
	 * groupType is read from index 0 of the styled attributes, defaulting to -1 when the attribute
	 * is absent. When context or attrs is null, the field keeps 0, which is GROUP_TYPE_MRJX.
	 */
	@Override
	protected void init(Context context, AttributeSet attrs) {
		super.init(context, attrs);
		Logger.info("NewsGroup", "init==>" + this.toString());
		if (context != null && attrs != null) {
			TypedArray buff = context.obtainStyledAttributes(attrs,
					AttrIds.newsGroup);
			groupType = buff.getInt(0, -1);
			buff.recycle();
		}
		// 安装适配器
		adapter = new NewsGroupAdapter(this);
		// 添加页脚
		footView = this.inflate(this.getContext(), R.layout.view_progressbar,
				null);
		hasFooter = true;
		// The footer is added before setAdapter; some platform versions reject addFooterView once
		// an adapter is set.
		this.addFooterView(footView);
		this.setChoiceMode(CHOICE_MODE_SINGLE);
		// 安装监听器
		this.setOnItemClickListener(this);
		this.setOnScrollListener(this);
		this.setAdapter(adapter);
	}

	/**
	 * Receives the DATA_* and FOOTVIEW_CHECK codes. It is sent from resetCounters,
	 * onNewsDataParsed, both restore paths and onForeground.
	 */
	private Handler updateHandler = new NewsGroupHandler(this);

	/** 为组件刷新请求数据 */
	public void loadData(String url) {
		if (parser == null) {
			parser = new NewsListParser();
		}
		dataRequest.request(url, parser);
	}

	@Override
	public void onPageFinishInflate() {
	}

	/**
	 * Only a KeyValueItem parameter is used. Its text becomes url, and the counters and adapter
	 * are reset, but no request is made here. While screenChanging is true, nothing is changed, so
	 * restored state survives the parameter the page delivers.
	 */
	@Override
	public void parseRuntimeParam(BaseRuntimeParam param) {
		if (param.getValue() instanceof KeyValueItem) {
			KeyValueItem keyValueItem = (KeyValueItem) param.getValue();
			String value = keyValueItem.getText();
			if (!screenChanging) {
				Logger.info("NewsGroup",
						"parseRuntimeParam==!ischangeScreen" + this.toString());
				url = value;
				this.resetCounters();
				Logger.debug("KOP", "====" + value);
				if (useTestUrl) {
					url = "http://203.0.113.42:8080/test/mrjx.xml";
				}
			}

		}
	}

	/**
	 * The list returned by adapter.getItems is stored with the counters and url. The restore paths
	 * can then refill the list without a new request.
	 */
	@Override
	public void screenChange() {
		Logger.debug(getLogTag(), "====NewsGrtoup=====screenChange()=="
				+ this.toString());
		HashMap<Integer, Object> data = new HashMap<Integer, Object>();
		// 保存当前页面数据和状态到Application里
		data.put(SAVE_DATA_IDS[0], currentCount);
		data.put(SAVE_DATA_IDS[1], totalCounts);
		data.put(SAVE_DATA_IDS[2], totalPages);
		data.put(SAVE_DATA_IDS[3], requestedPages);
		data.put(SAVE_DATA_IDS[4], currentRequestPageCount);
		data.put(SAVE_DATA_IDS[5], firstVisiblePosition);
		data.put(SAVE_DATA_IDS[6], url);
		data.put(SAVE_DATA_IDS[7], adapter.getItems());
		((HexinApplication) this.getContext().getApplicationContext())
				.setSessionMap(data);
	}

	@Override
	public void onActivity() {
	}

	/** 组件重载完后进行的数据恢复操作 */
	public void goBackFromScreenChange() {
		Logger.debug("NewsGroup", "=========goBackFromScreenChange=========");
		HashMap<Integer, Object> data = ((HexinApplication) this.getContext()
				.getApplicationContext()).getSessionMap();
		// Every key written by screenChange must be present, because the values are unboxed and
		// the list is used without a null check. An empty list restores the counters but posts
		// nothing.
		if (data != null) {
			currentCount = (Integer) data.get(SAVE_DATA_IDS[0]);
			totalCounts = (Integer) data.get(SAVE_DATA_IDS[1]);
			totalPages = (Integer) data.get(SAVE_DATA_IDS[2]);
			requestedPages = (Integer) data.get(SAVE_DATA_IDS[3]);
			currentRequestPageCount = (Integer) data.get(SAVE_DATA_IDS[4]);
			firstVisiblePosition = (Integer) data.get(SAVE_DATA_IDS[5]);
			url = (String) data.get(SAVE_DATA_IDS[6]);
			@SuppressWarnings("unchecked")
			List<NewsItem> newsItemList = (List<NewsItem>) data
					.get(SAVE_DATA_IDS[7]);
			if (newsItemList.size() > 0) {
				this.post(new NewsGroupRefreshRunnable(this, newsItemList));
				updateHandler.obtainMessage(DATA_RELOAD_SUCCESS).sendToTarget();
			}
		}

	}

	/**
	 * 屏幕切换后恢复当前ListView的状态
	 */
	@Override
	protected void onFinishInflate() {
		// Restore runs only when CommunicationHub.isActive reports a screen switch in progress.
		screenChanging = CommunicationHub.isActive();
		Logger.debug(getLogTag(), "parseRuntimeParam====ischangeScreen==>"
				+ screenChanging);
		if (screenChanging) {
			Logger.info("NewsGroup", "parseRuntimeParam====ischangeScreen=="
					+ this.toString());
			HashMap<Integer, Object> data = ((HexinApplication) this
					.getContext().getApplicationContext()).getSessionMap();

			if (data != null) { // 重新载入页面
				Logger.info("NewsGroup", "parseRuntimeParam====dataMap != null=="
						+ this.toString());
				// A missing key or failed cast here is logged. The list step below still runs with
				// whatever counters were restored.
				try {
					currentCount = (Integer) data.get(SAVE_DATA_IDS[0]);
					totalCounts = (Integer) data.get(SAVE_DATA_IDS[1]);
					totalPages = (Integer) data.get(SAVE_DATA_IDS[2]);
					requestedPages = (Integer) data.get(SAVE_DATA_IDS[3]);
					currentRequestPageCount = (Integer) data
							.get(SAVE_DATA_IDS[4]);
					firstVisiblePosition = (Integer) data.get(SAVE_DATA_IDS[5]);
					url = (String) data.get(SAVE_DATA_IDS[6]);
				} catch (Exception e) {
					Logger.info("NewsGroup",
							"parseRuntimeParam dataMap getData Exception");
				}
				@SuppressWarnings("unchecked")
				List<NewsItem> newsItemList = (List<NewsItem>) data
						.get(SAVE_DATA_IDS[7]);
				try {
					// With saved rows, the list is refilled from memory. Without them, the page is
					// fetched again from the restored url.
					if (newsItemList != null && newsItemList.size() > 0) {
						this.post(new NewsGroupRefreshRunnable(this,
								newsItemList));
						Logger.info("NewsGroup",
								"parseRuntimeParam====DATA_RELOAD_SUCCESS=="
										+ this.toString());
						updateHandler.obtainMessage(DATA_RELOAD_SUCCESS)
								.sendToTarget();
					} else {
						Logger.debug("NewsGroup", "==newsItemList is null==url==>"
								+ url);
						loadData(url);
					}
				} catch (Exception e) {
					Logger.info("NewsGroup",
							"parseRuntimeParam updateUIHandler notifyDataSetChanged Exception");
				}
			} else {
				Logger.info("NewsGroup",
						"parseRuntimeParam====DATA_RELOAD_SUCCESS_NULL=="
								+ this.toString());
				updateHandler.obtainMessage(DATA_RELOAD_SUCCESS_NULL)
						.sendToTarget();
			}
			// A restored list keeps the flag until NewsGroupHandler shows it, so the runtime param the
			// page delivers meanwhile keeps the restored state; otherwise it is cleared here.
			if (!updateHandler.hasMessages(DATA_RELOAD_SUCCESS)) {
				screenChanging = false;
			}
		}
		super.onFinishInflate();
	}

	@Override
	public void onForeground() {
		Logger.info("KOP", "Enter into NewsGroup onForeground");
		if (adapter != null) {
			int counts = adapter.getCount();
			for (int i = 0; i < counts; i++) {
				NewsItem newsItemModel = adapter.getNewsItem(i);
				String part = null;
				if (GROUP_TYPE_ZXG == this.groupType) {
					part = NEWS_PART_SELFSTOCK;
				} else if (groupType == GROUP_TYPE_MRJX) {
					part = NEWS_PART_DAYCHOSEN;
				} else if (GROUP_TYPE_LMDH_LM == this.groupType) {
					part = columnName;
				}
				if (newsItemModel.getDate() != null && part != null
						&& newsItemModel.getIndex() <= 4) { // 查询是否已读
					try {
						int nResult = CommunicationHub.queryInt(
								Integer.parseInt(newsItemModel.getSeq()), part);
						if (nResult == NEWS_INVALID) {
							newsItemModel.setRead(false);
						} else if (nResult == NEWS_READED) {
							newsItemModel.setRead(true);
						}
					} catch (Exception e) {
						Logger.info(getLogTag(),
								"EQNewsGroupItemModel has error seq: "
										+ newsItemModel.getSeq());
					}
				}
			}

			if (counts > 0) {
				updateHandler.obtainMessage(DATA_RECIVED_SUCCESS).sendToTarget();
			}
		}
	}

	@Override
	public void onBackground() {

	}

	@Override
	public void onRemove() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<NewsItem> newsItemList = null;
		if (adapter != null) {
			newsItemList = adapter.getItems();
		}
		// 列表无数据时不响应点击
		if (newsItemList == null || newsItemList.size() == 0) {
			return;
		}

		Logger.debug(getLogTag(), "position:" + position);
		// 有数据才响应，其他不响应
		if (position < 0 || adapter == null || adapter.getCount() <= position) {
			return;
		}
		NewsItem newsItemModel = adapter.getNewsItem(position);
		String part = null;
		if (newsItemModel != null) {
			if (GROUP_TYPE_ZXG == this.groupType) {
				part = NEWS_PART_SELFSTOCK;
			} else if (groupType == GROUP_TYPE_MRJX) {
				part = NEWS_PART_DAYCHOSEN;
			} else if (GROUP_TYPE_LMDH_LM == this.groupType) {
				part = columnName;
			}
		}
		List<String> urls = new ArrayList<String>();
		List<Date> times = null;
		List<String> seqs = null;
		NewsItem item = null;
		// urls gets one entry per item in adapter order, so position indexes it directly. seqs and
		// times collect only items with a non-null seq and stay null when none has one, so their
		// indexes can differ from those of urls.
		for (int i = 0; i < adapter.getCount(); i++) {
			item = adapter.getNewsItem(i);
			urls.add(item.getUrl());
			if (item.getSeq() != null) {
				if (seqs == null) {
					seqs = new ArrayList<String>();
					times = new ArrayList<Date>();
				}
				times.add(item.getDate());
				seqs.add(item.getSeq());
			}
		}
		// Already-read items are not saved again. If the seq is not numeric or the date is null,
		// the error is logged, but setRead(true) has already run.
		if (!newsItemModel.isRead() && part != null) {
			try {
				newsItemModel.setRead(true);
				CommunicationHub.saveValue(
						Integer.parseInt(newsItemModel.getSeq()), part,
						newsItemModel.getDate().getTime());
			} catch (Exception e) {
				Logger.info(getLogTag(), "EQNewsGroupItemModel has error seq: "
						+ newsItemModel.getSeq());
			}
		}
		// 构造新闻列表参数
		NewsListResult newsListResult = new NewsListResult(urls, seqs, times,
				1389, position);
		newsListResult.setName(part);

		Logger.trace("onItemClick", "url====>" + urls);

		int[] ids = { 1391 };
		RequestData requestData = new RequestData(RequestData.DEFAULT_TYPE, 26,
				newsListResult, ids);
		CommunicationHub.dispatch(new DataMessage(1, requestData));
		Logger.trace("onItemClick", "Send Event");
	}

	/**
	 * Only logs; paging is decided in onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		Logger.debug("NewsGroup",
				"======isRequesting=====>" + this.isRequesting()
						+ "==getLastVisiblePosition()" + getLastVisiblePosition());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		Logger.debug(getLogTag(), "state:" + state);
		switch (state) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Rows occupy positions 0 to currentCount-1, so getLastVisiblePosition equals
			// currentCount only when the footer is the last visible row. Example: with 20 of 45
			// loaded, stopping with position 20 visible and no request pending asks for page
			// requestedPages+1.
			if (!this.isRequesting() && this.totalCounts > this.currentCount
					&& getLastVisiblePosition() == this.currentCount) {
				Logger.debug(getLogTag(), "currentCount=" + currentCount
						+ " totalCounts=" + totalCounts + " getLastVisiblePosition="
						+ getLastVisiblePosition());
				this.loadData(this.buildNextPageUrl());
			}
			// Recorded on every idle state so that screenChange saves the current scroll position.
			firstVisiblePosition = getFirstVisiblePosition();
			Logger.debug(getLogTag(), "FirstVisiblePosition:"
					+ getFirstVisiblePosition());
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	public void setHasNoReadViewViesable(TextView hasNoReadView) {
		if (hasNoReadView != null) {
			hasNoReadView.setVisibility(View.VISIBLE);
		}
	}

	public void setHasReadViewInVisable(TextView hasReadView) {
		if (hasReadView != null) {
			hasReadView.setVisibility(View.INVISIBLE);
		}
	}

}
