/*
 * Robolectric tests for the news list (NewsGroup), the column list (NewsColumn) and NewsXmlParser.
 * The list tests share one process started by AppHost.standIn: feed() starts it once per class and
 * reads its port from the log. Each test records where the log stood, so served() sees only the
 * pages its own requests fetched. A list is opened with a runtime param carrying the feed url,
 * then settle() polls the looper until the request ends and lays the list out at 480 by 800 so
 * rows exist. The parser tests feed byte streams in a chosen charset straight to the static parse
 * methods.
 */
package com.evtanix.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.plat.android.gpad.AppHost;
import com.evtanix.plat.android.gpad.Hexin;
import com.evtanix.plat.android.gpad.R;
import com.evtanix.net.CommunicationService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ActivityController;
import unnamed.AndroidAppFrame;
import unnamed.ColumnTable;
import unnamed.KeyValueItem;
import unnamed.NewsColumnAdapter;
import unnamed.NewsColumnItem;
import unnamed.NewsListParser;
import unnamed.NewsListResult;
import unnamed.NewsXmlParser;
import unnamed.RequestData;
import unnamed.ResponseData;
import unnamed.TableList;

/**
 * The news list paging through the stand-in's feed, its read marks (click, open event, restart,
 * rotation), the column list rows, and NewsXmlParser's branches.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Static so one process and its log serve every test; stopFeed ends it after the class.
     */
    private static Process standIn;
    private static File standInLog;
    private static String feedUrl;
    /** Lines of the stand-in's log written before this test. */
    private int logStart;

    @Before
    public void setUp() {
        // Robolectric keeps statics between tests: start from a fresh frame and no service.
        ReflectionHelpers.setStaticField(AndroidAppFrame.class, "instance", null);
    }

    /**
     * Ends the CommunicationService a test left behind; the null check covers tests that never
     * made one.
     */
    @After
    public void tearDown() {
        if (CommunicationService.getInstance() != null) {
            CommunicationService.getInstance().onDestroy();
        }
    }

    /**
     * Runs once after all tests, matching feed() starting the process only once; waitFor blocks
     * until it has exited.
     */
    @AfterClass
    public static void stopFeed() throws InterruptedException {
        if (standIn != null) {
            standIn.destroy();
            standIn.waitFor();
        }
    }

    /** Starts stubs/StandIn.java on free ports once; returns the feed's base url. */
    private String feed() throws Exception {
        // Only the first call starts the process; later calls reuse feedUrl and just move
        // logStart.
        if (standIn == null) {
            standInLog = File.createTempFile("standin", ".log");
            standInLog.deleteOnExit();
            // Port 0, as the note above says: the port chosen is read back from the log.
            standIn = AppHost.standIn(0, standInLog);
            for (String line : Files.readAllLines(standInLog.toPath())) {
                if (line.startsWith("StandIn ready")) {
                    feedUrl = "http://127.0.0.1:" + line.substring(line.indexOf("http=") + 5) + "/news";
                }
            }
        }
        // Marks the log length now, so served() skips lines written by earlier tests.
        logStart = Files.readAllLines(standInLog.toPath()).size();
        return feedUrl;
    }

    /** The pages the stand-in served in this test, in order. */
    private List<String> served() throws Exception {
        List<String> pages = new ArrayList<String>();
        List<String> lines = Files.readAllLines(standInLog.toPath());
        for (String line : lines.subList(logStart, lines.size())) {
            if (line.startsWith("StandIn: news ")) {
                // Strips the prefix, so "StandIn: news mrjx page 2 of 3" gives "mrjx page 2 of 3".
                pages.add(line.substring("StandIn: news ".length()));
            }
        }
        return pages;
    }

    /** A NewsGroup as a layout would make it (每日精选, groupType 0), shown in the activity. */
    private static NewsGroup newsGroup(Activity activity, boolean inflate) {
        // groupType "0" is what makes the group a daily-picks list; the same attribute a layout
        // would carry.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.groupType, "0").build();
        NewsGroup group = new NewsGroup(activity, attrs);
        if (inflate) {
            // A view built in code is never inflated, so onFinishInflate is called by hand when a
            // test needs it.
            group.onFinishInflate();
        }
        // 480 by 800 matches the size settle() lays the list out at.
        activity.addContentView(group, new ViewGroup.LayoutParams(480, 800));
        return group;
    }

    /** What a page does to open a news list: a runtime param with the feed url. */
    private static void open(NewsGroup group, String url) throws Exception {
        KeyValueItem item = new KeyValueItem();
        item.setText(url);
        // The id 1389 and the feed url in a KeyValueItem are what the group reads to start its
        // first page request.
        group.parseRuntimeParam(new RequestData(RequestData.DEFAULT_TYPE, 26, item, new int[] {1389}));
        settle(group);
    }

    /** Runs the main looper until the group's page request is answered, then lays the list out. */
    private static void settle(ListView list) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Polls for up to 400 × 25 ms, about 10 s, while a NewsBase is still requesting; other
        // lists such as NewsColumn skip the loop.
        for (int i = 0; i < 400 && list instanceof NewsBase && ((NewsBase) list).isRequesting(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more drain delivers work posted as the request ended, before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Exact measure and layout create the child rows, so getChildAt and performItemClick have
        // views to use.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** The user scrolls to the end of the list and stops there. */
    private static void scrollToEnd(NewsGroup group) throws Exception {
        // Moving to the last item alone loads nothing; the idle scroll state below triggers the
        // next page.
        group.setSelection(group.getCount() - 1);
        settle(group);
        group.onScrollStateChanged(group, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle(group);
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void pagesLoadThroughTheFooterUntilTheLastPageRemovesIt() throws Exception {
        String url = feed() + "?column=mrjx&page=1";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsGroup group = newsGroup(activity, false);
        open(group, url);

        // A page holds 20 items and the footer stays while more pages are left.
        assertEquals(20, group.adapter.getCount());
        assertEquals(1, group.getFooterViewsCount());
        View row = group.adapter.getView(0, null, group);
        assertEquals("电子八号发布三季度业绩预告", text(row, R.id.view_newsgroup_item_title).getText().toString());
        assertEquals("公司预计前三季度净利润同比增长30%，主要受益于主营产品销量提升。",
                text(row, R.id.view_newsgroup_item_digest).getText().toString());
        // Older than 30 days: the plain date.
        assertEquals("2024-06-14", text(row, R.id.updatetime1).getText().toString());
        // VISIBLE here marks an unread item; read items hide this view, as the click test shows.
        assertEquals(View.VISIBLE, row.findViewById(R.id.hasread).getVisibility());

        scrollToEnd(group);
        assertEquals(40, group.adapter.getCount());
        assertEquals(1, group.getFooterViewsCount());

        scrollToEnd(group);
        assertEquals(45, group.adapter.getCount());
        // The third page brings only 5 items (45 in all) and is the last, so the footer goes.
        assertEquals(0, group.getFooterViewsCount());

        scrollToEnd(group);
        // With the footer gone, the fourth scroll asks for nothing: exactly three pages were
        // served.
        assertEquals(List.of("mrjx page 1 of 3", "mrjx page 2 of 3", "mrjx page 3 of 3"), served());
    }

    @Test
    public void emptySelfStockColumnRemovesTheFooterAndSaysSo() throws Exception {
        String url = feed() + "?column=xmlStockSelf&page=1";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsGroup group = newsGroup(activity, false);
        open(group, url);

        assertEquals(0, group.adapter.getCount());
        assertEquals(0, group.getFooterViewsCount());
        // An empty self-stock column removes the footer at once and tells the user with a toast.
        assertEquals(activity.getString(R.string.zixun_nozixuangu), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clickMarksReadAndOpensTheNewsAndTheMarkSurvivesARestart() throws Exception {
        String url = feed() + "?column=mrjx&page=1";
        AppHost host = AppHost.startToHexin();
        final List<RequestData> opened = new ArrayList<RequestData>();
        // Stands for the page that shows a news item (component 1391): records what reaches it.
        Hexin.controller = new ActivityController((Hexin) host.activity, new Handler(Looper.getMainLooper()), 2238) {
            @Override
            public void deliver(RequestData data) {
                opened.add(data);
            }
        };
        NewsGroup group = newsGroup(host.activity, false);
        open(group, url);
        assertFalse(group.adapter.getNewsItem(1).isRead());

        // Clicks row 1; it must turn read and deliver exactly one request.
        group.performItemClick(group.getChildAt(1), 1, 1);
        assertTrue(group.adapter.getNewsItem(1).isRead());
        assertEquals(1, opened.size());
        assertEquals(1391, opened.get(0).getIds()[0]);
        // The value holds all 20 urls, the clicked position and the list's name, so the news page
        // can move between items.
        NewsListResult result = (NewsListResult) opened.get(0).getValue();
        assertEquals(20, result.getItems().size());
        assertEquals(group.adapter.getNewsItem(1).getUrl(), result.getItems().get(1));
        assertTrue(group.adapter.getNewsItem(1).getUrl().endsWith("/news/" + group.adapter.getNewsItem(1).getSeq() + ".html"));
        assertEquals(1, result.getPosition());
        assertEquals(NewsGroup.NEWS_PART_DAYCHOSEN, result.getName());

        // A fresh start builds a new frame; the read mark on item 1 must still be there while item
        // 0 stays unread.
        host = AppHost.startToHexin();
        NewsGroup again = newsGroup(host.activity, false);
        open(again, url);
        assertTrue(again.adapter.getNewsItem(1).isRead());
        assertFalse(again.adapter.getNewsItem(0).isRead());
        // Read items hide the unread mark.
        assertEquals(View.INVISIBLE, again.adapter.getView(1, null, again).findViewById(R.id.hasread).getVisibility());
    }

    @Test
    public void rotationRestoresTheList() throws Exception {
        String url = feed() + "?column=mrjx&page=1";
        AppHost host = AppHost.startToHexin();
        NewsGroup group = newsGroup(host.activity, false);
        open(group, url);
        scrollToEnd(group);
        assertEquals(40, group.adapter.getCount());

        // Saves the list's state as a rotation would before the page is torn down.
        group.screenChange();
        // The controller's part of a rotation: the page inflates again while isActive() is true.
        ReflectionHelpers.setField(Hexin.controller, "active", true);
        NewsGroup rotated = newsGroup(host.activity, true);
        ReflectionHelpers.setField(Hexin.controller, "active", false);
        // The page then delivers its url as usual; the restored list stays.
        open(rotated, url);
        // The restored 40 items stay even though open() delivers the page 1 url again.
        assertEquals(40, rotated.adapter.getCount());
        assertEquals(40, rotated.currentCount);
        assertEquals(1, rotated.getFooterViewsCount());
    }

    @Test
    public void columnRowsAreNumberedWithUpdateTextAndTheCheckedRowMarked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsColumn column = new NewsColumn(activity);
        NewsColumnAdapter adapter = new NewsColumnAdapter(column);
        ArrayList<NewsColumnItem> items = new ArrayList<NewsColumnItem>();
        // The second row's update info, -1010, produces no update text (see its assertion below).
        String[][] rows = {{"要闻", "5"}, {"公告", "-1010"}, {"研报", "12"}};
        for (String[] r : rows) {
            NewsColumnItem item = new NewsColumnItem();
            item.setTitle(r[0]);
            item.setUpdateInfo(r[1]);
            items.add(item);
        }
        adapter.setItems(items);
        column.setAdapter(adapter);
        activity.setContentView(column);
        // Checks a row before layout, so the first drawing already shows the mark.
        column.setItemChecked(1, true);
        settle(column);

        assertEquals("1.要闻今日更新5条", text(column.getChildAt(0), R.id.newscolumn_item_text).getText().toString());
        // No update suffix for the -1010 row, only its number and title.
        assertEquals("2.公告", text(column.getChildAt(1), R.id.newscolumn_item_text).getText().toString());
        assertEquals("3.研报今日更新12条", text(column.getChildAt(2), R.id.newscolumn_item_text).getText().toString());
        Spanned first = (Spanned) text(column.getChildAt(0), R.id.newscolumn_item_text).getText();
        ForegroundColorSpan[] colours = first.getSpans(0, first.length(), ForegroundColorSpan.class);
        // The first span colours the number and title white; the second colours the update text
        // red.
        assertEquals(0xFFFFFFFF, colours[0].getForegroundColor());
        assertEquals(0xFFFF0000, colours[1].getForegroundColor());
        assertEquals(View.INVISIBLE, column.getChildAt(0).findViewById(R.id.news_item_check).getVisibility());
        assertEquals(View.VISIBLE, column.getChildAt(1).findViewById(R.id.news_item_check).getVisibility());

        // The rows are drawn again from recycled views: the mark follows the checked row.
        column.setItemChecked(2, true);
        settle(column);
        // The mark left row 1 and moved to row 2.
        assertEquals(View.INVISIBLE, column.getChildAt(1).findViewById(R.id.news_item_check).getVisibility());
        assertEquals(View.VISIBLE, column.getChildAt(2).findViewById(R.id.news_item_check).getVisibility());

        // A user's tap on another row moves the mark too.
        column.performItemClick(column.getChildAt(0), 0, 0);
        settle(column);
        assertEquals(View.VISIBLE, column.getChildAt(0).findViewById(R.id.news_item_check).getVisibility());
        assertEquals(View.INVISIBLE, column.getChildAt(2).findViewById(R.id.news_item_check).getVisibility());
    }

    private static InputStream in(String xml, String charset) {
        // Encodes the text in the given charset, so the parser sees the same raw bytes it would
        // get from a server.
        return new ByteArrayInputStream(xml.getBytes(Charset.forName(charset)));
    }

    @Test
    public void parseNewsBuildsOneRowAndTableListDocuments() {
        // A single element whose children are plain values gives a one-row ColumnTable: each child
        // is a column and the root's attributes are read with getString.
        ColumnTable one = (ColumnTable) NewsXmlParser.parseNews(in(
                "<a width=\"100\">\n  <b>10</b>\n  <c>9</c>\n  <d>8</d>\n</a>\n", "UTF-8"));
        assertEquals(1, one.getRowCount());
        assertEquals(3, one.columnCount);
        assertEquals("10", one.getStrings("b")[0]);
        assertEquals("8", one.getStrings("d")[0]);
        assertEquals("100", one.getString("width"));

        // A root holding several table elements gives a TableList: the root's own children and
        // attributes go to columnInfo and each table becomes its own ColumnTable.
        TableList list = (TableList) NewsXmlParser.parseNews(in("<doc ver=\"1\">\n  <name>all</name>\n"
                + "  <table title=\"t1\">\n    <row><x>1</x><y>2</y></row>\n    <row><x>3</x><y>4</y></row>\n  </table>\n"
                + "  <table title=\"t2\">\n    <row><x>5</x><y>6</y></row>\n    <row><x>7</x><y>8</y></row>\n  </table>\n"
                + "</doc>\n", "UTF-8"));
        assertEquals("all", list.columnInfo.get("name"));
        assertEquals("1", list.columnInfo.get("ver"));
        assertEquals(2, list.tables.size());
        ColumnTable second = (ColumnTable) list.tables.get(1);
        assertEquals("t2", second.getString("title"));
        assertEquals(2, second.getRowCount());
        assertEquals("7", second.getStrings("x")[1]);
        assertEquals("8", second.getStrings("y")[1]);
    }

    @Test
    public void parseNewsReadsAStreamWithNoBytesAvailableYetAndRowsWithTheirOwnFields() {
        // available() gives 0 here, as on a network stream whose bytes are still on the way.
        InputStream stream = Channels.newInputStream(Channels.newChannel(in("<list>\n"
                + "  <item seq=\"1\"><title>a</title></item>\n"
                + "  <item seq=\"2\" top=\"1\"><title>b</title><pic>p</pic></item>\n</list>\n", "UTF-8")));
        // Item attributes such as seq become columns; the second item's extra pic and top fields
        // still leave two rows.
        ColumnTable rows = (ColumnTable) NewsXmlParser.parseNews(stream);
        assertEquals(2, rows.getRowCount());
        assertEquals("2", rows.getStrings("seq")[1]);
        assertEquals("b", rows.getStrings("title")[1]);
    }

    @Test
    public void parseNewsCharsetReadsRepeatedRowsInTheGivenEncoding() {
        // Text and charset are both GBK; the single leaves become getString values and each
        // repeated item a row.
        ColumnTable rows = (ColumnTable) NewsXmlParser.parseNewsCharset(Charset.forName("GBK"), in("<news>\n"
                + "  <columnName>每日精选</columnName>\n  <total>2</total>\n  <list>\n"
                + "    <item seq=\"1\"><title>甲</title><ctime>2024-06-14 15:30:00</ctime></item>\n"
                + "    <item seq=\"2\"><title>乙</title><ctime>2024-06-15 09:00:00</ctime></item>\n"
                + "  </list>\n</news>\n", "GBK"));
        assertEquals(2, rows.getRowCount());
        assertEquals("每日精选", rows.getString("columnName"));
        assertEquals("2", rows.getString("total"));
        assertEquals("乙", rows.getStrings("title")[1]);
        assertEquals("2", rows.getStrings("seq")[1]);
        assertEquals("2024-06-14 15:30:00", rows.getStrings("ctime")[0]);
    }

    @Test
    public void parseResponseFillsTheResponse() {
        ResponseData data = new ResponseData();
        NewsXmlParser.parseResponse(in("<response>\n  <ret code=\"0\" msg=\"成功\"/>\n"
                + "  <item id=\"7\" name=\"li_si\">注册成功</item>\n</response>\n", "GBK"), data);
        // The root tag, the code and msg attributes of ret, and each item's attributes (as a
        // HashMap) fill the given ResponseData.
        assertEquals("response", data.rootTag);
        assertEquals("0", data.resultCode);
        assertEquals("成功", data.resultMsg);
        assertEquals("注册成功", data.resultInfo);
        assertEquals(1, data.resultItems.size());
        assertEquals("li_si", ((HashMap) data.resultItems.get(0)).get("name"));
    }

    @Test
    public void malformedXmlGivesNull() {
        // The closing item tag does not match the open seq, so the document is not well formed.
        String bad = "<news><total>1</total><item><seq>1</item></news>";
        assertNull(NewsXmlParser.parseNews(in(bad, "UTF-8")));
        // All three entry points give null on this input, including parseNewsCharset with a null
        // charset.
        assertNull(NewsXmlParser.parseNewsCharset(null, in(bad, "UTF-8")));
        assertNull(NewsXmlParser.parseNewsWithParser(in(bad, "UTF-8"), new NewsListParser()));
    }
}
