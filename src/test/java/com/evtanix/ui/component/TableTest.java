/*
 * Exercises ColumnDragableTable under Robolectric in two ways. The first group starts a local
 * quote server process and the app through AppHost, then drives the table with toolbar clicks,
 * scroll stops, a rotation and screen taps. It reads the private lastRequest and dataModel fields
 * by reflection to check the request text the table built. The second group inflates a table into
 * a bare Activity with no server and feeds it TableData windows and TableResponse replies
 * directly. setUp clears the AndroidAppFrame singleton and tearDown stops the service and the
 * server process, so no test inherits another's frame or port.
 */
package com.evtanix.ui.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.net.CommunicationService;
import com.evtanix.plat.android.gpad.AppHost;
import com.evtanix.plat.android.gpad.R;
import com.evtanix.ui.view.PopupView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AndroidAppFrame;
import unnamed.ClientRegistry;
import unnamed.RequestData;
import unnamed.TableData;
import unnamed.TableResponse;

/**
 * The quote table (jobs 6-8): the toolbar's pages from the stand-in server, the next window on a
 * scroll, a sector's stocks in the saved order, the sort panel, the state kept over a rotation;
 * then the table's own branches on a table without a server.
 */
@RunWith(RobolectricTestRunner.class)
public class TableTest {
    /**
     * The Robolectric application, used to read string resources and the SharedPreferences the
     * table stores its sort order in.
     */
    private Context context;
    /**
     * Server process of the current test; it stays null in the tests without a server, so tearDown
     * skips it there.
     */
    private Process standIn;
    /**
     * Set only by startWithServer; content, table, waitFor and tap all go through it, so they work
     * only after that call.
     */
    private AppHost host;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Resets AndroidAppFrame's static instance so no frame built by an earlier test in the
        // same JVM carries over into this one.
        ReflectionHelpers.setStaticField(AndroidAppFrame.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        CommunicationService service = CommunicationService.getInstance();
        // The null check covers tests in which no CommunicationService exists.
        if (service != null) {
            service.onDestroy();
        }
        if (standIn != null) {
            standIn.destroy();
            // Blocks until the process has exited, so the next test that starts a server on the
            // same port does not meet the old one still bound.
            standIn.waitFor();
        }
    }

    // ------------------------------------------------------------ with the stand-in server

    /** Starts the stand-in and the app up to Hexin, whose table has shown its first page. */
    private ColumnDragableTable startWithServer() throws Exception {
        File log = File.createTempFile("standin", ".log");
        log.deleteOnExit();
        // Port 9528 is also the address the app connects to, as WebTest's reconnect test binds it
        // on 127.0.0.1.
        standIn = AppHost.standIn(9528, log);
        host = AppHost.startToHexin();
        final ColumnDragableTable table = table();
        // Returns only once the first page has rows, so every caller starts from a table whose
        // lastRequest is that of its opening page.
        waitFor(() -> list(table).getCount() > 0);
        return table;
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        host.runUntil(condition, 10000);
        // The condition is checked again after runUntil, so a timeout fails here with "timed out"
        // instead of letting the test read stale views.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private View content() {
        return host.activity.findViewById(android.R.id.content);
    }

    private ColumnDragableTable table() {
        return AppHost.find(content(), ColumnDragableTable.class);
    }

    private static ColumnDragableListView list(ColumnDragableTable table) {
        return (ColumnDragableListView) table.findViewById(R.id.dragable_listview);
    }

    /** Texts of a row's (or the header's) cells, the fixed one first. */
    private static List<String> cells(View item) {
        List<String> texts = new ArrayList<String>();
        collect(item, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // The view with id item_check is skipped even though it is a TextView, so only cell texts
        // are collected; the walk is depth-first in child order, which puts the fixed cell before
        // the dragged ones.
        if (view instanceof TextView && view.getId() != R.id.item_check) {
            texts.add(String.valueOf(((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The cell view of a shown row. */
    private static TextView cell(ListView list, int position, int column) {
        // getChildAt counts shown children only, so the adapter position is shifted by the first
        // visible one; a row that is not on screen yields null and the next line fails.
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        List<TextView> views = new ArrayList<TextView>();
        // Child 1 of a row is the fixed cell and child 2 the group of scrolled cells, so column 0
        // is the fixed cell and column 8 the eighth scrolled cell.
        views.add((TextView) row.getChildAt(1));
        ViewGroup dragged = (ViewGroup) row.getChildAt(2);
        for (int i = 0; i < dragged.getChildCount(); i++) {
            views.add((TextView) dragged.getChildAt(i));
        }
        return views.get(column);
    }

    private static List<String> header(ColumnDragableTable table) {
        return cells(table.findViewById(R.id.dragable_listview_header));
    }

    private static String lastRequest(ColumnDragableTable table) {
        return ReflectionHelpers.getField(table, "lastRequest");
    }

    private void click(int toolbarItem) {
        BottomLeftToolBar toolBar = AppHost.find(content(), BottomLeftToolBar.class);
        ((View) toolBar.itemList.get(toolbarItem)).performClick();
    }

    @Test
    public void toolbarItemShowsItsPageFromTheServerUnderItsTitles() throws Exception {
        final ColumnDragableTable table = startWithServer();
        click(0);
        // Waits for the toolbar item's own page: five rows under nine titles, which differs from
        // the opening page's 60 rows.
        waitFor(() -> list(table).getCount() == 5 && header(table).size() == 9);

        // The first request of a page carries only the window, 48 rows from row 0, and no sort
        // keys.
        assertEquals("rowcount=48\nstartrow=0", lastRequest(table));
        assertEquals(Arrays.asList("名称", "最新", "涨幅", "涨跌额", "量比", "振幅", "金额", "总手", "代码"),
                header(table));
        ListView list = list(table);
        // 综合指数 closed below its previous close: its figures come in the "down" colour.
        assertEquals("综合指数", cell(list, 0, 0).getText().toString());
        assertEquals(0xFFFFFFFF, cell(list, 0, 0).getCurrentTextColor());
        assertEquals("3028.63", cell(list, 0, 1).getText().toString());
        assertEquals(0xFF00FF00, cell(list, 0, 1).getCurrentTextColor());
        // Column 8 is the last title, 代码, so it holds the row's code.
        assertEquals("900001", cell(list, 0, 8).getText().toString());
    }

    @Test
    public void scrollStopOutsideTheWindowAsksForTheRowsThereAndTellsWhatShows() throws Exception {
        final ColumnDragableTable table = startWithServer();
        final ListView list = list(table);
        // The start page 1264 holds 60 stocks; the first window is rows 0..47, where a stop asks nothing.
        assertEquals(60, list.getCount());
        String before = lastRequest(table);
        table.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A stop inside the fetched window leaves lastRequest untouched, meaning no request went
        // out.
        assertEquals(before, lastRequest(table));
        list.setSelection(59);
        // Lets the jump to the last row lay out before reading the first visible position.
        host.run(100);
        final int first = list.getFirstVisiblePosition();
        assertTrue(first >= 48);
        // Rows past the fetched window show the list_loading text until their data arrives.
        assertEquals(context.getString(R.string.list_loading), cell(list, first, 0).getText().toString());

        table.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The new window starts 24 rows above the first shown one and now carries sort keys; for
        // example a first shown row of 52 gives startrow=28, covering rows 28 to 75.
        assertEquals("rowcount=48\nstartrow=" + (first - 24) + "\nsortorder=0\nsortid=-1", lastRequest(table));
        // The notice shows the total and the one-based first and last shown rows, for example 60,
        // 53 and 60.
        assertEquals(String.format(context.getString(R.string.list_notice), 60, first + 1,
                list.getLastVisiblePosition() + 1), ShadowToast.getTextOfLatestToast());
        List<String> stocks = new ArrayList<String>();
        // Rows of the server's data file that start with "A," are the stocks in page order, and
        // their third field is the name, so list index equals row position.
        for (String line : Files.readAllLines(new File("stubs/quotes.csv").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("A,")) {
                stocks.add(line.split(",")[2]);
            }
        }
        waitFor(() -> stocks.get(first).equals(cell(list, first, 0).getText().toString()));
    }

    @Test
    public void rotationResendsTheSameRequestAndKeepsScrollAndCheckedRow() throws Exception {
        final ColumnDragableTable table = startWithServer();
        ListView list = list(table);
        list.setSelection(59);
        host.run(100);
        final int first = list.getFirstVisiblePosition();
        table.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The reply has arrived once the data model's position equals the requested startrow,
        // first - 24.
        waitFor(() -> ((TableData) ReflectionHelpers.getField(table, "dataModel")).getPosition() == first - 24);
        // Checks the third shown row, whose adapter position and id are both first + 2.
        list.performItemClick(list.getChildAt(2), first + 2, first + 2);
        host.run(200);
        String request = lastRequest(table);
        // In portrait the frame carries the BottomRightToolBar subclass, which the landscape frame
        // below does not.
        assertTrue(AppHost.find(content(), BottomLeftToolBar.class) instanceof BottomRightToolBar);

        RuntimeEnvironment.setQualifiers("+land");
        Configuration configuration = host.activity.getResources().getConfiguration();
        // The configuration change is delivered by hand with the landscape qualifiers in place,
        // which rebuilds the frame.
        host.activity.onConfigurationChanged(configuration);
        // The frame is built again, with the landscape toolbar.
        assertFalse(AppHost.find(content(), BottomLeftToolBar.class) instanceof BottomRightToolBar);
        final ColumnDragableTable rebuilt = table();
        assertFalse(rebuilt == table);
        // The rebuilt table starts with the old table's request text, so it asks for the same
        // window and not the opening page.
        assertEquals(request, lastRequest(rebuilt));
        waitFor(() -> list(rebuilt).getCount() == 60);
        host.run(200);
        assertEquals(first, list(rebuilt).getFirstVisiblePosition());
        // After the rows arrive and a short run, the scroll position and the checked row are those
        // from before the rotation.
        assertEquals(first + 2, list(rebuilt).getCheckedItemPosition());
    }

    /** Taps the text as a user would, once it shows. */
    private void tap(String text) throws Exception {
        // A one-element array lets the lambda record the tap's result, since a captured local
        // cannot be assigned.
        boolean[] tapped = new boolean[1];
        // The assignment is also the condition, so runUntil keeps trying until the text is on
        // screen and the tap lands, or 10 seconds pass.
        host.runUntil(() -> tapped[0] = host.tapOnScreen(text), 10000);
        assertTrue(text, tapped[0]);
        host.run(200);
    }

    @Test
    public void sectorRowOpensItsStocksInTheSavedOrderAndThePanelResortsThem() throws Exception {
        // Saves the sector stocks' order before the app starts; commit writes at once, so the
        // table finds it on its first request.
        context.getSharedPreferences("_sp_hexin_table", 0).edit()
                .putString("bankuaiGGOrder", "sortorder=1\nsortid=10").commit();
        final ColumnDragableTable table = startWithServer();
        tap("板块");
        // The 板块 page lists sectors under seven titles.
        waitFor(() -> list(table).getCount() == 5 && header(table).size() == 7);
        ListView list = list(table);
        // Column 6 holds the sector's code, which the stock table's request sends as stockcode.
        String sector = cell(list, 0, 6).getText().toString();
        tap(cell(list, 0, 0).getText().toString());

        final ColumnDragableTable stocks = table();
        assertFalse(stocks == table);
        // The stock table's first request adds the saved sort keys after the window.
        assertEquals("stockcode=" + sector + "\nrowcount=48\nstartrow=0\nsortorder=1\nsortid=10",
                lastRequest(stocks));
        waitFor(() -> list(stocks).getCount() > 1);
        assertEquals("最新", header(stocks).get(2));
        // The header's index 2 and cell column 2 are the same column, since both put the fixed
        // cell first; with sortorder=1 the first two shown prices rise.
        assertTrue(prices(stocks).get(0) <= prices(stocks).get(1));

        // 排序 opens the panel as a popup, placed for portrait; 最新 high to low re-sorts.
        tap("排序");
        PopupView popup = AppHost.find(content(), PopupView.class);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) popup.getLayoutParams();
        assertEquals(Arrays.asList(250, 100, 51), Arrays.asList(place.leftMargin, place.topMargin, place.gravity));
        tap("最新");
        tap("确定");

        SharedPreferences prefs = context.getSharedPreferences("_sp_hexin_table", 0);
        // Confirming saves the new order string together with the chosen title, its id and both
        // groups' selected indexes, each as a string.
        assertEquals("sortorder=0\nsortid=10", prefs.getString("bankuaiGGOrder", null));
        assertEquals("最新", prefs.getString("bankuai_order_by", null));
        assertEquals("10", prefs.getString("bankuai_order_by_id", null));
        assertEquals("1", prefs.getString("bankuai_group1_select_index", null));
        assertEquals("0", prefs.getString("bankuai_group2_select_index", null));
        assertNull(AppHost.find(content(), BankuaiOrderSortLayout.class));
        // The panel closes and the same stock table stays, re-asking from row 0 with sortorder=0.
        assertTrue(table() == stocks);
        assertEquals("stockcode=" + sector + "\nrowcount=48\nstartrow=0\nsortorder=0\nsortid=10",
                lastRequest(stocks));
        // With sortorder=0 the first two shown prices now fall.
        waitFor(() -> prices(stocks).size() > 1 && prices(stocks).get(0) >= prices(stocks).get(1));

        // The panel's back leaves the saved order and the table's request as they are.
        tap("排序");
        tap("涨幅");
        tap("返回");
        assertTrue(table() == stocks);
        assertEquals("sortorder=0\nsortid=10", prefs.getString("bankuaiGGOrder", null));
        assertEquals("stockcode=" + sector + "\nrowcount=48\nstartrow=0\nsortorder=0\nsortid=10",
                lastRequest(stocks));

        // 返回 on the sector's stocks shows the main frame with its toolbar again.
        tap("返回");
        assertTrue(table() == table);
        assertNotNull(AppHost.find(content(), BottomLeftToolBar.class));
    }

    private static List<Double> prices(ColumnDragableTable table) {
        ListView list = list(table);
        List<Double> prices = new ArrayList<Double>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads column 2, the 最新 price, of each shown row as a number.
            prices.add(Double.valueOf(cell(list, i, 2).getText().toString()));
        }
        return prices;
    }

    // ------------------------------------------------------------ without a server

    private Activity activity;

    private ColumnDragableTable standalone(int layout) {
        ClientRegistry.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflated without a parent, then set as the content view so the table is attached to a
        // window.
        ColumnDragableTable table = (ColumnDragableTable) LayoutInflater.from(activity).inflate(layout, null);
        activity.setContentView(table);
        return table;
    }

    private static void idle() {
        // Runs main-looper tasks up to 100 ms ahead, which is where the table handles what receive
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A window of rows of page 1265 whose names are "n" and the row's number. */
    private static TableData window(int position, int rows, int total) {
        // Only column 0 gets a text; the colours are all zero and the column ids are those page
        // 1265 keeps, as the first standalone test shows. For example window(0, 5, 5) gives rows
        // n0 to n4 of a page of five.
        TableData data = new TableData();
        String[][] values = new String[rows][9];
        for (int i = 0; i < rows; i++) {
            values[i][0] = "n" + (position + i);
        }
        data.setData(values, new int[rows][9], new int[] {55, 10, 34818, 34821, 34311, 34819, 19, 13, 4});
        data.setScrollPosition(position);
        data.setScrollSize(total);
        return data;
    }

    @Test
    public void unknownPageAsksWithAnEmptyTextAndKeepsTheColumns() {
        ColumnDragableTable table = standalone(R.layout.view_quote_table);
        table.parseRuntimeParam(new RequestData(RequestData.TYPE_TOOLBAR_SELECT, 26, 1265, new int[] {1399}));
        assertEquals("rowcount=48\nstartrow=0", lastRequest(table));
        table.parseRuntimeParam(new RequestData(RequestData.TYPE_TOOLBAR_SELECT, 26, 9999, new int[] {1399}));
        // An unknown page leaves the request text empty while currentColumnIds keep the columns of
        // page 1265.
        assertEquals("", lastRequest(table));
        assertArrayEquals(new int[] {55, 10, 34818, 34821, 34311, 34819, 19, 13, 4},
                (int[]) ReflectionHelpers.getField(table, "currentColumnIds"));
    }

    private static TableResponse emptyReply() {
        // A reply with no rows and no columns.
        TableResponse reply = new TableResponse(false);
        reply.rowCount = 0;
        reply.columnCount = 0;
        return reply;
    }

    @Test
    public void emptyReplyTellsNoStocksChosenOnlyOnZixuan() {
        ColumnDragableTable market = standalone(R.layout.view_quote_table);
        market.updateTable(window(0, 5, 5));
        market.receive(emptyReply());
        idle();
        assertEquals(5, list(market).getCount());
        // On a table without the zixuan page type an empty reply keeps the five rows and shows no
        // toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // Built by hand to set pageType to zixuan: header and list get the ids the table looks up,
        // and onFinishInflate is called as inflation would.
        ColumnDragableTable zixuan = new ColumnDragableTable(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.pageType, "zixuan").build());
        View header = LayoutInflater.from(activity).inflate(R.layout.view_table_row, zixuan, false);
        header.setId(R.id.dragable_listview_header);
        zixuan.addView(header);
        ColumnDragableListView list = new ColumnDragableListView(activity);
        list.setId(R.id.dragable_listview);
        zixuan.addView(list);
        zixuan.onFinishInflate();
        activity.setContentView(zixuan);
        zixuan.updateTable(window(0, 5, 5));
        zixuan.receive(emptyReply());
        idle();
        assertEquals(context.getString(R.string.zixun_nozixuangu), ShadowToast.getTextOfLatestToast());
        // On zixuan the same reply shows zixun_nozixuangu and empties the list.
        assertEquals(0, list.getCount());
    }
}
