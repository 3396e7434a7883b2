/*
 * Shows a paged stock list whose columns and titles follow the current pageId, and loads it from
 * the server in windows of at most MAX_REQUEST_COUNT rows. sendRequest or request builds a
 * key=value request from the page, the visible range and saved sort settings, and sends it through
 * CommunicationHub. receive turns each TableResponse into a TableData and posts it, so updateTable
 * later swaps the model, header and adapter. Scrolling to a rest asks for a new window once the
 * visible rows leave the loaded one. screenChange saves the page, last request, scroll and checked
 * row to the application, and initFromApplication reads them back.
 */
package com.evtanix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.plat.android.gpad.HexinApplication;
import com.evtanix.plat.android.gpad.R;

import unnamed.PageData;
import unnamed.Frame;
import unnamed.TableResponse;
import unnamed.DataMessage;
import unnamed.RequestData;
import unnamed.BaseRuntimeParam;
import unnamed.CommunicationHub;
import unnamed.MessageChannel;
import unnamed.CapacityException;
import unnamed.ClientRegistry;
import unnamed.AttrIds;
import unnamed.ZixuanFallbackRunnable;
import unnamed.UpdateTableRunnable;
import unnamed.ItemClickRunnable;
import unnamed.TableAdapter;
import unnamed.TableData;
import unnamed.ComponentLifecycle;
import unnamed.AppSettings;
import unnamed.PageComponent;
import unnamed.Logger;
import unnamed.PrefsUtil;

public class ColumnDragableTable extends LinearLayout implements OnScrollListener, OnItemClickListener, MessageChannel, ComponentLifecycle, PageComponent {
	/**
	 * Rows asked for per request; the window start is placed half of this before the first visible
	 * row.
	 */
	public static final int MAX_REQUEST_COUNT = 48;

    /**
     * Column titles for each page, index-aligned with COL_IDS; getColumnTitles and selectColumnIds
     * must pick the same row for a given pageId.
     */
    private static final String[][] COL_TITLES = {{"名称","最新","涨幅","涨跌额","星级","换手","量比","振幅","涨速","市盈(动)","市净率","流通市值","总市值","金额","总手","现手", "代码"},
                                                  {"名称","最新","涨幅","涨跌额","量比","振幅","金额","总手", "代码"},
                                                  {"名称","涨幅","最新","涨跌额","星级","换手","量比","振幅","涨速","市盈(动)","市净率","流通市值","总市值","金额","总手","现手", "代码"},
                                                  {"名称", "最新", "涨幅", "换手", "金额", "总手", "代码"},
                                                  {"名称","涨幅","最新","涨跌额","星级","换手","量比","振幅","涨速","市盈(动)","市净率","流通市值","总市值","金额","总手","现手", "代码"}};
    /**
     * Field ids requested for each page, in the same order as the titles in COL_TITLES; receive
     * reads response columns by these ids.
     */
    private static final int[][] COL_IDS = {
        {55,10,34818,34821,1110,34312,34311,34819,48,34304,34305,34306,34307,19,13,49,4},
        {55,10,34818,34821,34311,34819,19,13,4},
        {55,34818,10,34821,1110,34312,34311,34819,48,34304,34305,34306,34307,19,13,49,4},
        {55,10,34818,34386,19,13,4},
        {55,34818,10,34821,1110,34312,34311,34819,48,34304,34305,34306,34307,19,13,49,4},
    };
	private static final String TAG = "ColumnDragableTable";
	private ColumnDragableListView listView;
	private TableAdapter adapter;
	private TableData dataModel;
	private DragableListViewItem header;
	private String noticeFormat;
	private String loadingText;
	
	/**
	 * Row checked by the user; -1 means none, and updateTable restores it only when it is 0 or
	 * more.
	 */
	private int selectedPosition;	/** 选中条目 */
	private LayoutInflater inflater;
	private int pageId;
	private String lastRequest;
    
    //for sort
    private String stockSortParams = "sortorder=0\nsortid=34313";
    /**
     * Default sort text for "market" pages, replaced by the saved preference before each request
     * and restored by buildRequestParams when that preference is null.
     */
    private String marketSortParams = "sortorder=0\nmarketId=0\nsortid=34818";
    
    private int scrollPosition = 0;
    private String pageType;
    /**
     * Stays null until selectColumnIds matches a known pageId; an unknown page leaves the previous
     * array in place.
     */
    private int[] currentColumnIds = null;
    
    PageData stock = null;
    
    /**
     * True when a saved request should be sent again and the saved scroll and checked row
     * restored; updateTable clears it after its first window.
     */
    private boolean useCachedRequest = false;
    
    /**
     * Field initializers run after the LinearLayout constructor, so getContext already returns the
     * context here.
     */
    public HexinApplication application = (HexinApplication)getContext().getApplicationContext();
	public ColumnDragableTable(Context context) {
		super(context);
		TypedArray a = context.obtainStyledAttributes((AttributeSet)null, 
	                AttrIds.COLUMN_DRAGABLE_TABLE);
		// Index 0 of the styled attributes gives pageType, which later selects the "gegu",
		// "market" or "zixuan" branches.
		pageType = a.getString(0);
		a.recycle();
		Logger.verbose(TAG, "pagetype：" + pageType);
	}

	public ColumnDragableTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, 
		                AttrIds.COLUMN_DRAGABLE_TABLE);
		pageType = a.getString(0);
		a.recycle();
		Logger.verbose(TAG, "pagetype：" + pageType);
		// Only this constructor restores the saved state; pageId must be set before
		// onFinishInflate calls initViews, which uses the column ids.
		initFromApplication();
	}

	/**
	 * 取指定单元格
	 * @param col
	 * @param row
	 * @return
	 */
	private String getCell(int col, int row) {
		// The first argument is a list position, shifted by the start of the loaded window and
		// checked against its size. For example, with the window starting at 6 and 20 rows loaded,
		// position 10 reads row 4 of the window. Positions outside the window, or no model, give
		// null.
		String v = null;
		if (dataModel != null) {
			int pos = dataModel.getPosition();
			if (pos > 0)
				col -= pos;
			if (col >= 0 && col < dataModel.size())
				v = dataModel.getValue(col, row);
		}
		return v;
	}

	/**
	 * 打开股票详情页面
	 * @param position
	 */
	private void openStockDetail(int position) {
		// Builds the stock from the name and code in the clicked row and dispatches an
		// OPEN_STOCK_DETAIL request through CommunicationHub.
		PageData pd = new PageData(getStockName(position), getStockCode(position));
		RequestData data = new RequestData(RequestData.OPEN_STOCK_DETAIL, 26, pd, new int[]{1401, 1397, 1403, 1395});
		CommunicationHub.dispatch(new DataMessage(1, data));
	}
	/**
	 * 取股票代码
	 * @param position
	 * @return
	 */
	private String getStockCode(int position) {
		// Reads field id 4 of the given list position, through getCell.
		return getCell(position, 4);
	}

	private void initFromApplication(){
		try{
		    if(application == null){
	            Log.d("xyz", "application is null");
		    	// Tries the application context again when the field is null; the catch below only
		    	// logs, so any field read before a failure keeps its value.
		    	application = (HexinApplication)getContext().getApplicationContext();
		    }
            Log.d("xyz", "application is " + " not null");
            lastRequest= application.getTableRequest();
            pageId= application.getDefaultPage();  
            scrollPosition = application.getTableScrollPosition();  //上次翻页位置
            selectedPosition = application.getTableSelectedPosition();
            // The saved request is reused only while CommunicationHub reports itself active.
            useCachedRequest = CommunicationHub.isActive();
		}catch (Exception e) {
            Log.d("xyz", "application"+e.getMessage());
        }
		Logger.debug("QRS", "init ColumnTableScreenChange:" + application.isReady());
	}
	
	/**
	 * 取股票名称
	 * @param position
	 * @return
	 */
	private String getStockName(int position) {
		// Reads field id 55 of the given list position.
		return getCell(position, 55);
	}

	/**
	 * 组件加入后初始化它
	 */
	private void initViews(){
	    selectColumnIds();
		dataModel = new TableData();
		adapter = new TableAdapter(this);
		listView = (ColumnDragableListView) findViewById(R.id.dragable_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		header = (DragableListViewItem) findViewById(R.id.dragable_listview_header);
		listView.setListHeader(header);
		
        // Every header column starts with gravity -1; titles come from the table that matches the
        // pageId set by initFromApplication.
        int len = currentColumnIds.length;
		if (len != 0) { 
		    int[] gravitys = new int[len];
		    for (int ix = 0; ix < gravitys.length; ix ++) {
		        gravitys[ix] = -1;
		    }
		    header.setValues(getColumnTitles(), gravitys);
		}
		noticeFormat= getResources().getString(R.string.list_notice);
		loadingText = getResources().getString(R.string.list_loading);
	}

	/**
	 * 请求需要的数据
	 */
	protected void requestIfNeeded() {
		if (dataModel != null && adapter != null) {
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			int pos = dataModel.position;
			Logger.verbose("Pos", "first:" + first + " last:" + last + " pos:" + pos + " count:"  + (pos + dataModel.size()));
			// Asks again when the first visible row is above the window, or when the last visible
			// row is past a non-empty window. An empty model only triggers a request through the
			// first test.
			if (first < pos || last >= pos + dataModel.size() && dataModel.size() > 0)
				sendRequest();
		}
	}

	/**
	 * 用空数据清空表格
	 */
	public void clearTable() {
		// After this the model is null, so getCell returns null and buildRequestParams starts
		// again from row 0 until new data arrives.
		adapter.clear();
		dataModel = null;
	}

	@Override
	public void lock() {
	}

	@Override
	public void onActivity() {
	}

	@Override
	public void onBackground() {
	}

	

	@Override
	protected void onFinishInflate() {
		Logger.info(TAG, "ColumnDragableTable->  onFinishInflate+++++");
		// Views are looked up before super.onFinishInflate, so the list and header exist when the
		// adapter and listeners are attached.
		initViews();
		inflater = LayoutInflater.from(getContext());
		super.onFinishInflate();
	}

	@Override
	public void onForeground() {}

	@Override
	public void onItemClick(AdapterView parent ,View view, int position, long id) {
		if (position >= 0 && adapter != null) {
			TextView itemCheck = (TextView)view.findViewById(R.id.item_check);
			// The check mark is shown before the bounds test, so a click outside the loaded window
			// still shows it and still records selectedPosition.
			itemCheck.setVisibility(View.VISIBLE);
			this.selectedPosition = position;
		    
			if (view instanceof DragableListViewItem && dataModel != null) {
				int pos = dataModel.getPosition();
				if (position >= pos && position < pos + dataModel.size() && getStockCode(position) != null) {
                    // On page 1283 a click opens page 1290 for the clicked stock, carrying its
                    // code and name in AppSettings; other pages open the stock detail and post the
                    // selection update.
                    if (pageId == 1283) {
                        AppSettings settings = new AppSettings();
                        settings.setStockCode(getStockCode(position));
                        settings.setStockName(getStockName(position));
                        settings.setPageId(1290);
                        int[] colIds = {1399};
                        RequestData data = new RequestData(RequestData.OPEN_PAGE, 26, settings, colIds);
                        CommunicationHub.dispatch(new DataMessage(1,data));
                    } else {
	                    openStockDetail(position);
	                    
                   		// 选中逻辑
	                    post(new ItemClickRunnable(this, position));
                    }
                }
			}			
		}
	}

	@Override
	public void onPageFinishInflate() {
	}

	@Override
	public void onRemove() {
		if (adapter != null) 
			adapter = null;
		ClientRegistry.unregister(this); 
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 滚动停止
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Acts only when scrolling comes to rest: fetches a new window if needed, then shows
			// the position notice only when the first visible row changed.
			requestIfNeeded();
			if (scrollPosition != listView.getFirstVisiblePosition()) {
				scrollPosition = listView.getFirstVisiblePosition();
				showVisibleToast();
			}
			break;
		}
	}

	@Override
	public void parseRuntimeParam(BaseRuntimeParam param) {
		// A re-sort (TYPE_ORDER_SORT) carries no value: the same page is asked again from the top.
		if (param.getValue() == null) {
			// clearTable drops the loaded model first, so the new request starts from row 0.
			refreshTable();
			return;
		}
		clearTable();
		
		 // "gegu" pages expect AppSettings with the page and the stock; every other pageType
		 // expects an Integer page id.
		 if (pageType.equals("gegu")) {
			AppSettings settings = (AppSettings)param.getValue();
			pageId = settings.getPageId();
			stock = new PageData(settings.getStockName(), settings.getStockCode());
		} else {
			pageId = (Integer)param.getValue();
		}
		// Marks the application not ready and clears the checked row before the new page is
		// requested.
		application.setReady(false);
		selectedPosition = -1;
		
		Logger.info(TAG, "parseRuntimeParam pageId:"+pageId);
		sendRequest();
	}

	@Override
	public void receive(Frame frame) {
		Logger.info(TAG, "ColumnDragableTable-> receive +++++++++++++++++++");
		if (frame != null && (frame instanceof TableResponse)) {
			TableResponse response = (TableResponse)frame;
			int row = response.getRowCount();
			// The result grid has one column per current field id, not per response column; fields
			// missing from the response stay null with color 0.
			int col = currentColumnIds.length;
			int columnCount = response.getColumnCount();
			int[][] colors = new int[row][col];
			String[][] texts = new String[row][col];
			if (row <= 0 || columnCount <= 0) {
				// An empty response is dropped, except on "zixuan" pages, which post the fallback
				// and still go on to build and post an empty table.
				if (!pageType.equals("zixuan")) {
					return;
				}
				post(new ZixuanFallbackRunnable(this));
			}
			for (int x = 0; x < row; x++) {
				for (int y = 0; y < currentColumnIds.length; y++) {
					String[] columnTexts = (String[])response.getData(currentColumnIds[y]);
					int[] columnColors = (int[])response.getDataColor(currentColumnIds[y]);
					if (columnTexts != null && columnColors != null) {
						texts[x][y] = columnTexts[x];
						colors[x][y] = columnColors[x];
					}
				}
			}
			TableData data = new TableData();
			data.setData(texts, colors, currentColumnIds);
			data.rowCount = response.getRowCount();
			data.columnCount = response.getColumnCount();
			data.setOwner(this);
			// The value is read only when its type bits under mask 0x7000 equal 0x2000; a null
			// value counts as 0. The same check applies to the scroll position below.
			if ((response.getValueType(34056) & 0x7000) == 0x2000) {
				Object s = response.getValue(34056);
				int scrollSize = (s != null) ? ((Integer)s).intValue() : 0;
				data.setScrollSize(scrollSize);
				Logger.info(TAG, "update scrollSize = " + scrollSize);
			}
			if ((response.getValueType(34055) & 0x7000) == 0x2000) {
				Object s = response.getValue(34055);
				int scrollPos = (s != null) ? ((Integer)s).intValue() : 0;
				data.setScrollPosition(scrollPos);
				Logger.info(TAG, "update scrollPos = " + scrollPos);
			}
			// post queues the update on the view's UI thread, where updateTable swaps the model.
			post(new UpdateTableRunnable(this, data));
		}
	}

	/**
	 * Shows a loaded window, with the titles of the page it was decoded for. The first window
	 * after a screen change also brings back the saved scroll and checked row.
	 */
	public void updateTable(TableData data) {
		// The adapter is null after onRemove or screenChange, so late responses are dropped here.
		if (adapter == null)
			return;
		dataModel = data;
		String[] titles = getColumnTitles();
		// Unknown page ids give no titles, and the header then keeps its earlier values.
		if (titles != null)
			header.setValues(titles, null);
		adapter.setData(data);
		if (useCachedRequest) {
			useCachedRequest = false;
			// Restores the saved scroll and checked row only on the first window after a cached
			// request.
			listView.setSelection(scrollPosition);
			if (selectedPosition >= 0)
				listView.setItemChecked(selectedPosition, true);
		}
	}

	public void refreshTable() {
		clearTable();
		
		selectedPosition = -1;
		application.setTableSelectedPosition(selectedPosition);
		application.setReady(false);
		
		// The request is built while the model is null, so it asks for MAX_REQUEST_COUNT rows from
		// row 0; the list is then scrolled back to the top.
		sendRequest();

		scrollPosition = 0;
		listView.setSelection(scrollPosition);
	}

	public void refreshZixuanTable() {
		// Only "zixuan" pages reload here; the loaded model and scroll are kept, so the request
		// keeps the current visible window.
		if (pageType.equals("zixuan")) {
			selectedPosition = -1;
			application.setTableSelectedPosition(selectedPosition);
			sendRequest();
		}
	}

	@Override
	public void request() {
		Logger.info(TAG, "ColumnDragableTable-> request +++++++++++++++");
		// Registering with ClientRegistry gives the handle used for the reply; -1 means
		// registration failed and nothing is sent.
		int h = getInstanceId();
		if (h == -1) {
			Logger.info(TAG, "error for instanceid");
		} else {
			setPageID(this.pageId);
			
			String requestContent = null;
            
            // While useCachedRequest is set, the last saved request text is sent again unchanged,
            // with no new sort settings read.
            if (useCachedRequest) {
                requestContent = lastRequest;
            } else {
                if (pageType.equals("gegu")) {
                	// A "gegu" page with no stock chosen sends nothing.
                	if (stock == null)
                		return;
                    // 获取个股排序顺序
                    stockSortParams = PrefsUtil.getString(getContext(), "_sp_hexin_table", "bankuaiGGOrder");
                } else if (pageType.equals("market")) {
                    // 获取市场排序顺序
                    marketSortParams = PrefsUtil.getString(
                                    getContext(), 
                                    "_sp_hexin_table",
                                    "marketOrder");
                }
                requestContent = buildRequestParams();
            }
            
            Logger.verbose("Robin", "pageId:"+this.pageId+", request======>" + requestContent);
            // Unlike sendRequest, this goes through recordPageRequest instead of sendWithProgress.
            CommunicationHub.recordPageRequest(2238, this.pageId, h, requestContent);
			// Saved so that screenChange can store it for reuse after the next screen change.
			this.lastRequest = requestContent;
		}
	}
	/**
	 * Saves the table state to the application.
	 */
	@Override
	public void screenChange() {
		// Drops the adapter so that responses arriving later are ignored by updateTable.
		if (adapter != null) 
			adapter = null;
		application.setDefaultPage(pageId);
		application.setTableRequest(lastRequest);
		application.setTableScrollPosition(scrollPosition);
		application.setTableSelectedPosition(selectedPosition);
	}

	public void sendRequest() {
		Logger.info(TAG, "ColumnDragableTable-> sendRequest +++++++++++++++");
		int h = getInstanceId();
		if (h == -1) {
			Logger.info(TAG, "error for instanceid");
		} else {
			setPageID(pageId);
			// Same page and sort preparation as request, but the text is always rebuilt and sent
			// with sendWithProgress.
			if (pageType.equals("gegu")) {
				if (stock == null)
					return;
				// 获取个股排序顺序
				stockSortParams = PrefsUtil.getString(getContext(),
						"_sp_hexin_table",
						"bankuaiGGOrder");
			} else if (pageType.equals("market")) {
				// 获取市场排序顺序
				marketSortParams = PrefsUtil.getString(getContext(),
						"_sp_hexin_table",
						"marketOrder");
			}
			String requestContent = buildRequestParams();
			CommunicationHub.sendWithProgress(2238, pageId, h, requestContent);
			lastRequest = requestContent;
			Logger.verbose("Robin", "pageId:" + pageId + ", sendRequest======>" + requestContent);
		}
	}

	/**
	 * 构造请求参数
	 * @return 
	 */
	private String buildRequestParams() {
		int rp = MAX_REQUEST_COUNT;
		int sp = 0;
		
		StringBuffer sb = new StringBuffer();

		// With data loaded, the window follows the visible rows: first 30 and last 39 give
		// startrow max(30-24,0)=6 and rowcount min(39-30+48,48)=48. Without data, rows 0 to 47 are
		// requested.
		if (dataModel != null && dataModel.size() > 0) {
			int fp = listView.getFirstVisiblePosition();
			int lp = listView.getLastVisiblePosition();
			Logger.verbose("Visible", "first:" + fp + " last:" + lp);
			sp = Math.max(fp - MAX_REQUEST_COUNT / 2, 0);
			rp = Math.min(lp - fp + MAX_REQUEST_COUNT, MAX_REQUEST_COUNT);
		}
        
        if (stockSortParams == null) {
            stockSortParams = "sortorder=0\nsortid=34313";
        }
        if (marketSortParams == null) {
            marketSortParams = "sortorder=0\nmarketId=0\nsortid=34818";
        }
        
		// Each page adds its own lines: 1264 a fixed sort, 1282 the market sort, 1290 the stock
		// code and stock sort, 1265 and 1283 only the row range; other pages give an empty string.
		switch (pageId) {
		case 1264:
            sb.append("rowcount=").append(rp).append("\n"); 
            sb.append("startrow=").append(sp).append("\n"); 
            sb.append("sortorder=0\nsortid=-1");
			break;
		case 1265:
		case 1283:
			sb.append("rowcount=").append(rp).append("\n"); // 返回数据行数
			sb.append("startrow=").append(sp); // 从第sp行开始读rp行
			break;
		case 1282:
			sb.append("rowcount=").append(rp).append("\n"); 
			sb.append("startrow=").append(sp).append("\n"); 
			sb.append(marketSortParams);
			break;
		case 1290: // 板块股票table
			// Page 1290 with no stock gives an empty request; a stock with a null code sends an
			// empty stockcode.
			if (stock != null) {
				String code = stock.code;
				if (code == null) {
					code = "";
				}
				sb.append("stockcode=").append(code).append("\n");
				sb.append("rowcount=").append(rp).append("\n"); 
				sb.append("startrow=").append(sp).append("\n"); 
				sb.append(stockSortParams);
			}
			break;
		default:
			break;
		}
		
		return sb.toString();
	}

	private int getInstanceId() {
		int h = -1;
		try {
			// A CapacityException is logged and turned into -1, which request and sendRequest
			// check before sending.
			h = ClientRegistry.register(this);
		} catch (CapacityException e) {
			e.printStackTrace();
			Logger.info(TAG, "  Exception   e = " + e.getMessage());
		}
		return h;
	}

	@Override
	public void unlock() {
	}

	public void setPageID(int pageId) {
		this.pageId = pageId;
		
		// Changing the page changes which response fields receive reads.
		selectColumnIds();
	}

	/**
     * 返回列标题数组
     * @return
     */
    private String[] getColumnTitles() {
    	String[] str = null;
    	int key = pageId;
        switch (key) {
        case 1264:
        	str = COL_TITLES[0];
            break;
        case 1265:
            str = COL_TITLES[1];
            break;
        case 1282:
        	str = COL_TITLES[2];
        	break;
        case 1283:
        	str = COL_TITLES[3];
            break;
        case 1290: // 板块股票table
            str = COL_TITLES[4];
            break;
        // Unknown page ids return null, which updateTable checks before changing the header.
        default:
        	break;
        }
        return str;
    }
    
    private void selectColumnIds() {
        switch (pageId) {
        case 1264:
            currentColumnIds = COL_IDS[0];
            break;
        case 1265:
            currentColumnIds = COL_IDS[1];
            break;
        case 1282:
            currentColumnIds = COL_IDS[2];
            break;
        case 1283:
            currentColumnIds = COL_IDS[3];
            break;
        case 1290: // 板块股票table
            currentColumnIds = COL_IDS[4];
            break;
        // Unknown page ids keep the previous column ids, so receive keeps reading the older field
        // set.
        default:
            break;
        }
    }
    
    /**
     * 提示列表可见总数
     */
    private void showVisibleToast() {
        // No notice is shown until the loaded model reports a positive total.
        if (dataModel == null || dataModel.getTotalCount() <= 0) {
            return;
        }
        // noticeFormat gets the total, then the first and last visible rows counted from 1.
        String msg = String.format(noticeFormat
                                    , Integer.valueOf(dataModel.getTotalCount())
                                    , Integer.valueOf(listView.getFirstVisiblePosition() + 1)//第一个可见的
                                    , Integer.valueOf(listView.getLastVisiblePosition() + 1));//最后一个可见的
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }	
    
	@Override
	public int OnNotifyProcess(String indata) {
		return 0;
	}

	public void updateListViewCheckFlag(String stockCode) {
		if (stockCode == null || stockCode.equals(""))
			return;
		// Searches the adapter's positions in order for the first row with the given code; with no
		// match, any checked row is cleared instead.
		int count = adapter.getCount();
		int position = -1;
		for (int i = 0; i < count; i++) {
			if (stockCode.equals(getStockCode(i))) {
				position = i;
				break;
			}
		}
		if (position != -1) {
			listView.setItemChecked(position, true);
		} else {
			position = listView.getCheckedItemPosition();
			if (position >= 0) {
				listView.setItemChecked(position, false);
			}
		}
	}
}
