/*
 * Robolectric tests for four data paths. Config nodes are built byte by byte with
 * CountingDataOutput and read back through EQNodeFactory. Push structs are fed to PushManager, and
 * the tests check which messages it reads, stores or refuses at its caps. Logo rows are inserted
 * and changed through the content resolver, and LogosManager picks the one whose date window
 * covers today. The sales setting panel saves a value and, on dismiss, makes requests. The node
 * helpers share the `bytes` and `out` fields: begin() must run first, then the header, control and
 * menu item writers in stream order, then read().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import android.widget.ImageView;

import com.evtanix.net.CommunicationService;
import com.evtanix.plat.android.gpad.AppHost;
import com.evtanix.plat.android.gpad.R;
import com.evtanix.ui.component.SalesSettingLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Config nodes read from bytes, push packets, logos through the content resolver and the sales
 * setting panel.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
	/**
	 * Node flags passed to begin(); with this value readNode returns an EQMenuNode, where flags 0
	 * give an EQPageNode.
	 */
	private static final int MENU = 0x1800000;
	/**
	 * Control attribute bit; together with SPECIAL it makes the reader take an int style and a
	 * short extra after the attributes.
	 */
	private static final int CHECKED = 0x40000000;
	/**
	 * Control attribute bit; on its own it makes the reader take only a short extra after the
	 * attributes.
	 */
	private static final int SPECIAL = 0x400000;

	private Activity activity;
	/**
	 * Set only by the sales setting test, which is why tearDown checks it for null.
	 */
	private ServiceController<CommunicationService> service;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// As the app starts: a fresh frame with the screen in front, then its resources (the core
		// reads the assets, hexin.db is copied and opened).
		ReflectionHelpers.setStaticField(AndroidAppFrame.class, "instance", null);
		AndroidAppFrame.getInstance().setEnvironment(new LoadingView(activity, null, 0, ""));
		AndroidAppFrame.getInstance().initResources();
		// Drops what startup logged, so logged() and requested() see only entries from this test.
		ShadowLog.reset();
	}

	@After
	public void tearDown() throws Exception {
		if (service != null)
			service.destroy();
	}

	// ---- config nodes

	private ByteArrayOutputStream bytes;
	/**
	 * Recreated by every begin() call; every writer helper appends to the node that begin()
	 * started.
	 */
	private CountingDataOutput out;

	/**
	 * Each node starts with these 6 bytes: an int of flags and a short node id. The writes that
	 * follow must match the reader's field order exactly.
	 */
	private CountingDataOutput begin(int flags, int nodeId) throws IOException {
		bytes = new ByteArrayOutputStream();
		out = new CountingDataOutput(bytes);
		out.writeInt(flags);
		out.writeShort(nodeId);
		return out;
	}

	/**
	 * The controls byte is the number of control records the reader expects next. A value of 3
	 * needs three control() calls, and 0 needs none.
	 */
	private void pageHeader(String title, int controls) throws IOException {
		out.writeInt(0x77); // page flags
		for (int v : new int[] { 1, 2, 300, 400, 5, 6 }) // x, y, width, height, style, extra value
			out.writeShort(v);
		out.writeUTF(title);
		out.writeUTF("hint");
		out.writeShort(9); // sub type
		out.writeShort(1); // extend length
		out.writeByte(controls);
		out.writeByte(2); // control style
	}

	/**
	 * The attributes int is written last, because flag-dependent fields follow it in the stream;
	 * see the CHECKED/SPECIAL test.
	 */
	private void control(int id, String label, String items, String codes, int attributes)
			throws IOException {
		out.writeInt(id);
		out.writeInt(0); // user data
		out.writeShort(10);
		// Read back as the control's width (asserted as 120).
		out.writeShort(120);
		out.writeShort(30);
		out.writeUTF(label);
		out.writeUTF(items);
		out.writeUTF(codes);
		out.writeInt(attributes);
	}

	/**
	 * The second short after the id is read back as the item's y (asserted as 1).
	 */
	private void menuItem(int id, String text, String condition) throws IOException {
		out.writeShort(4);
		out.writeInt(id);
		out.writeShort(80);
		out.writeShort(1);
		out.writeShort(-1);
		out.writeUTF(text);
		out.writeUTF(condition);
	}

	/**
	 * Reads the buffer as it stands when called. It returns null for a rejected node, such as one
	 * with a negative id.
	 */
	private EQBaseNode read() {
		return EQNodeFactory.getInstance().readNode(new ByteReader(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void readNode_parsesPageAndMenuNodes() throws IOException {
		begin(0, 5);
		pageHeader("Quotes", 1);
		// As the asserts read it, the items string holds a count of 2 and then the entries "abc"
		// and "de", each preceded by its length in a four-character field.
		control(1399, "table", "   2   3abc   2de", "11,12", 0);
		EQPageNode page = (EQPageNode) read();
		assertEquals(5, page.getNodeId());
		assertEquals("Quotes", page.title);
		assertEquals(300, page.width);
		assertEquals(9, page.subType);
		EQControl control = (EQControl) page.controls.get(0);
		assertEquals(1399, control.id);
		assertEquals("table", control.label);
		assertEquals(120, control.width);
		assertEquals(2, control.itemList.size());
		assertEquals("de", control.itemList.get(1));
		assertNotNull(control.codeSet);

		begin(MENU, 6);
		out.writeUTF("Menu");
		// Menu header: title, two shorts, then a byte of 2 that matches the two menuItem() records
		// written next.
		out.writeShort(3);
		out.writeShort(1);
		out.writeByte(2);
		out.writeByte(0);
		menuItem(0x10000001, "first", "");
		menuItem(0x20000002, "second", "");
		EQMenuNode menu = (EQMenuNode) read();
		assertEquals("Menu", menu.title);
		assertEquals(2, menu.getItemCount());
		assertEquals("second", menu.getItem(1).label);
		assertEquals(1, menu.getItem(1).y);
		assertEquals(3, menu.getItem(1).getMenuType());
	}

	@Test
	public void readNode_readsStyleAndExtraOnlyForFlaggedControls() throws IOException {
		begin(0, 7);
		pageHeader("Flags", 3);
		// CHECKED|SPECIAL is followed by the int style and the short extra. If the reader consumed
		// more or fewer bytes, control 3 would not parse as "plain".
		control(1, "both", "", "", CHECKED | SPECIAL);
		out.writeInt(0x12345678);
		out.writeShort(44);
		control(2, "extra", "", "", SPECIAL);
		out.writeShort(55);
		control(3, "plain", "", "7", 0);
		EQPageNode page = (EQPageNode) read();
		EQControl both = (EQControl) page.controls.get(0);
		EQControl extra = (EQControl) page.controls.get(1);
		EQControl plain = (EQControl) page.controls.get(2);
		assertEquals(0x12345678, both.style);
		assertEquals(44, both.extra);
		// Without CHECKED no style is read, so style keeps its default of 0.
		assertEquals(0, extra.style);
		assertEquals(55, extra.extra);
		assertEquals("plain", plain.label);
		assertEquals(0, plain.extra);
	}

	@Test
	public void menuItem_conditionUsesTheSeparatorAssets() throws IOException {
		begin(MENU, 8);
		out.writeUTF("Menu");
		out.writeShort(0);
		out.writeShort(1);
		out.writeByte(2);
		out.writeByte(0);
		// The condition "5,10~20" lists a single value and an inclusive range: 5 and 20 pass, 21
		// fails.
		menuItem(0x70000001, "conditional", "5,10~20");
		// Same condition on an item whose id has different top bits. It is not treated as
		// conditional, so isVisibleFor(5) is false.
		menuItem(0x10000002, "hinted", "5,10~20");
		EQMenuNode menu = (EQMenuNode) read();
		EQMenuItem conditional = menu.getItem(0);
		assertTrue(conditional.isVisibleFor(5));
		assertTrue(conditional.isVisibleFor(20));
		assertFalse(conditional.isVisibleFor(21));
		assertFalse(menu.getItem(1).isVisibleFor(5));
	}

	@Test
	public void readNode_rejectsANegativeNodeId() throws IOException {
		// The short is written as 0xFFFF, which reads back as -1, and readNode returns null.
		begin(0, -1);
		pageHeader("Negative", 0);
		assertNull(read());
	}

	// ---- push

	/** A one-message list that records whether its first message was read. */
	static class RecordingList extends MessageList {
		/**
		 * Becomes true once PushManager asks for item 0. This shows whether a packet got past the
		 * version, type and total-count checks.
		 */
		boolean read;

		RecordingList(int importance) {
			// count and items belong to MessageList, and are filled directly here so the list
			// holds exactly one message.
			count = 1;
			items = new Vector();
			// MessageItem is built and filled reflectively; none of its fields are set through
			// setters.
			MessageItem item = ReflectionHelpers.callConstructor(MessageItem.class);
			ReflectionHelpers.setField(item, "type", 1);
			ReflectionHelpers.setField(item, "importance", importance);
			// Only the part before the NUL is stored: the stored content reads "text".
			ReflectionHelpers.setField(item, "content", "text\0extra");
			ReflectionHelpers.setField(item, "secondaryText", "second");
			ReflectionHelpers.setField(item, "time", 1700000000000L);
			items.add(item);
		}

		@Override
		public MessageItem getItem(int index) {
			// The |= keeps the flag set once item 0 has been read, even if other indices are read
			// later.
			read |= index == 0;
			return super.getItem(index);
		}
	}

	/**
	 * Sends one message list in one packet inside a StuffPushStruct with the given version and
	 * type. The list is returned so the caller can check `read`.
	 */
	private static RecordingList push(int version, int type, int importance) {
		RecordingList list = new RecordingList(importance);
		MessagePacket packet = ReflectionHelpers.callConstructor(MessagePacket.class);
		ReflectionHelpers.setField(packet, "messages", list);
		PushManager.getInstance().receive(new StuffPushStruct(version, type, new MessagePacket[] { packet }));
		return list;
	}

	/**
	 * Exact match against the messages logged under the PushService tag since the last
	 * ShadowLog.reset().
	 */
	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushService"))
			if (item.msg.equals(message))
				return true;
		return false;
	}

	@Test
	public void push_storesAnAcceptedSyncMessageInTheAppDatabase() {
		// Version 0x11 with type 41 is read and stored as message 1. Type 40 is not read, so
		// nothing is stored as message 2.
		assertTrue(push(0x11, 41, 12).read);
		assertFalse(push(0x11, 40, 12).read);
		// A plain UiEvent is refused with a log entry and nothing else.
		PushManager.getInstance().receive(new UiEvent(1, 2238));
		assertTrue(logged("not StuffPushStruct instance"));

		PushMessage message = PushManager.getInstance().getMessage(1);
		assertEquals("text", message.content);
		assertEquals(12, message.importance);
		assertEquals(1, message.type);
		// The long time value comes back as its decimal string.
		assertEquals("1700000000000", message.time);
		assertNull(PushManager.getInstance().getMessage(2));
	}

	@Test
	public void push_comparesOnlyTheMajorVersion() {
		// 0x1F has the same high four bits as 0x11 and is accepted; 0x21 differs there and is
		// refused.
		assertTrue(push(0x1F, 41, 12).read);
		assertFalse(push(0x21, 41, 12).read);
		assertTrue(logged("current push version not support this sync message"));
	}

	@Test
	public void push_dropsLowImportanceOnceItsCapIsReached() {
		// Fifty importance-9 messages fill the low-importance cap without triggering the log.
		for (int i = 0; i < 50; i++)
			push(0x11, 41, 9);
		assertFalse(logged("receive importance1~9 count is full"));
		// The 51st importance-9 message is refused, so id 51 stays free.
		push(0x11, 41, 9);
		assertTrue(logged("receive importance1~9 count is full"));
		assertNull(PushManager.getInstance().getMessage(51));
		// Clears the "full" entry, so the next check sees only what importance 10 logs.
		ShadowLog.reset();
		// Importance 10 is outside the 1–9 cap and is stored as message 51.
		push(0x11, 41, 10);
		assertFalse(logged("receive importance1~9 count is full"));
		assertEquals(10, PushManager.getInstance().getMessage(51).importance);
	}

	@Test
	public void push_readsNothingOnceTheTotalCapIsReached() {
		// One hundred accepted messages reach the total cap. The next packet is refused before any
		// item is read.
		for (int i = 0; i < 100; i++)
			push(0x11, 41, 12);
		assertFalse(push(0x11, 41, 12).read);
		assertTrue(logged("receive total count is full"));
	}

	// ---- logos

	private static String day(int offset) {
		// A yyyy-mm-dd date offset by whole days of 86,400,000 ms from now; for example, -1 gives
		// yesterday.
		return new java.sql.Date(System.currentTimeMillis() + offset * 86400000L).toString();
	}

	/**
	 * A row with a name, begin and end date strings, and a 4x4 PNG as the logocontext blob.
	 */
	private static ContentValues logo(String name, String begin, String end) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues values = new ContentValues();
		values.put("logoname", name);
		values.put("begindate", begin);
		values.put("enddate", end);
		values.put("logocontext", png.toByteArray());
		return values;
	}

	/**
	 * Reads only the names, in the provider's order. The cursor is closed before returning.
	 */
	private List<String> names(ContentResolver resolver) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = resolver.query(LogosProvider.CONTENT_URI, new String[] { "logoname" }, null, null, null);
		while (cursor.moveToNext())
			names.add(cursor.getString(0));
		cursor.close();
		return names;
	}

	@Test
	public void logos_insertQueryUpdateDeleteAndFindCurrent() throws Exception {
		ContentResolver resolver = activity.getContentResolver();
		// "old" ended five days ago; "now" runs from yesterday to tomorrow.
		Uri old = resolver.insert(LogosProvider.CONTENT_URI, logo("old", day(-10), day(-5)));
		Uri now = resolver.insert(LogosProvider.CONTENT_URI, logo("now", day(-1), day(1)));
		assertEquals("[old, now]", names(resolver).toString());

		ContentValues rename = new ContentValues();
		rename.put("logoname", "renamed");
		// Updating through the row URI from insert changes exactly one row.
		assertEquals(1, resolver.update(old, rename, null, null));
		assertEquals("[renamed, now]", names(resolver).toString());

		// Only "now" covers today, so its bitmap is returned.
		Logo current = LogosManager.getInstance().findCurrentLogo(activity);
		assertNotNull(current.getBitmap());
		// The splash shows it.
		Activity splash = new AppHost().start().activity;
		assertNotNull(((ImageView) splash.findViewById(R.id.content)).getDrawable());

		// After "now" is deleted only the expired row remains, so findCurrentLogo returns null.
		assertEquals(1, resolver.delete(now, null, null));
		assertEquals("[renamed]", names(resolver).toString());
		assertNull(LogosManager.getInstance().findCurrentLogo(activity));
	}

	@Test
	public void logos_windowIncludesBothEndDays() {
		ContentResolver resolver = activity.getContentResolver();
		// "later" starts tomorrow and "ended" stopped yesterday; neither covers today.
		resolver.insert(LogosProvider.CONTENT_URI, logo("later", day(1), day(3)));
		resolver.insert(LogosProvider.CONTENT_URI, logo("ended", day(-3), day(-1)));
		assertNull(LogosManager.getInstance().findCurrentLogo(activity));
		// Begin and end both equal today. It is found, so both end days count as inside the
		// window.
		resolver.insert(LogosProvider.CONTENT_URI, logo("today", day(0), day(0)));
		assertNotNull(LogosManager.getInstance().findCurrentLogo(activity));
	}

	// ---- sales setting

	private static boolean requested(int pageId) {
		// Matches the "pageid:N" entries logged under the CommunicationManager tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommunicationManager"))
			if (item.msg.equals("pageid:" + pageId))
				return true;
		return false;
	}

	@Test
	public void salesSetting_savesRefreshesAndLeavesOnDismiss() {
		// A one-element array, so the anonymous listener can write the type it received.
		final int[] refreshed = { -1 };
		SalesSettingLayout layout = new SalesSettingLayout(activity);
		activity.setContentView(layout);
		layout.setOnRefreshListener(new SalesSettingLayout.OnRefreshListener() {
			@Override
			public void onRefresh(int type) {
				refreshed[0] = type;
			}
		});
		// The runnable runs directly on the test thread. Idling the main looper afterwards runs
		// anything it posted before the checks.
		new SalesSettingSaveRunnable(layout, "branch", "0101", 3).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The value is saved under the given key in the "_sp_sales_setting" preferences.
		assertEquals("0101", activity.getSharedPreferences("_sp_sales_setting", Context.MODE_PRIVATE)
				.getString("branch", null));
		assertEquals(3, refreshed[0]);

		// Robolectric's default network has no type name, which ConnectionManager cannot read.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Created before the dialogs, so the dismiss listener's requests reach
		// CommunicationManager and are logged.
		service = Robolectric.buildService(CommunicationService.class).create();
		// One panel and dialog per isPublic value. Between them the two dismissals request pages
		// 2602 and 2012.
		for (boolean isPublic : new boolean[] { false, true }) {
			SalesSettingLayout panel = new SalesSettingLayout(activity);
			panel.isPublic = isPublic;
			AlertDialog dialog = new AlertDialog.Builder(activity).setView(panel).create();
			dialog.setOnDismissListener(new SalesSettingDismissListener(panel));
			dialog.show();
			dialog.dismiss();
			// Runs the dismiss callback posted by dismiss() before the next loop or the final
			// asserts.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(requested(2602));
		assertTrue(requested(2012));
	}
}
