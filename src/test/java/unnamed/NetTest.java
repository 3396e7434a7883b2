/*
 * Robolectric tests that run the client against a ServerSocket bound on the loopback address. They
 * also check packet parsing directly on a ConnectionManager with no live service. listen(),
 * accept(), startService() and await() poll while idling the main looper, because the connection
 * threads post their results there. packet(), info() and table() build wire bytes: a 24-byte
 * PackageHeader followed by a body. readPacket() reads one such packet from the socket. The
 * server, socket, service and manager fields are shared between helpers and tests. tearDown closes
 * them in order, drains the looper and clears the hub's static state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.evtanix.net.CommunicationService;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The connection and packet layer: PageClient's request through the real service to an in-test
 * server on address.xml's port and its table page into the local store; header checks, dropped
 * replies, DES key and decryption; the retry and timeout dialogs and their reconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
	private ServerSocket server;
	private Socket socket;
	private ServiceController<CommunicationService> service;
	/**
	 * Set only by tests that build their own ConnectionManager; tearDown releases it.
	 */
	private ConnectionManager manager;

	/** A named network, as a device has (Robolectric's default one has no type name). */
	@Before
	public void setUp() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set reflectively on the shadow-built NetworkInfo.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() throws IOException {
		if (service != null)
			service.destroy();
		if (manager != null)
			manager.release();
		if (socket != null)
			socket.close();
		if (server != null)
			server.close();
		// runs what the connection threads posted, before this test's context goes
		shadowOf(Looper.getMainLooper()).idle();
		// Clears the static holder and store so the next test starts without this test's activity
		// or database.
		CommunicationHub.setActivityHolder(null);
		CommunicationHub.init(null, null, null, null);
	}

	private void listen() throws IOException {
		server = new ServerSocket();
		// Reuse lets consecutive tests rebind the same port while earlier connections linger.
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", 9528));
		// A 20 ms accept timeout lets accept() loop and idle the looper between attempts.
		server.setSoTimeout(20);
	}

	/** Waits for the client's connection, running the main looper meanwhile (10 s at most). */
	private Socket accept() throws Exception {
		// 500 attempts of about 20 ms each give the 10 s limit. A socket kept from an earlier
		// accept skips the loop.
		for (int i = 0; i < 500 && socket == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				socket = server.accept();
			} catch (SocketTimeoutException e) {
				// not yet
			}
		}
		assertNotNull(socket);
		// Later reads block for at most 10 s instead of hanging the test.
		socket.setSoTimeout(10000);
		return socket;
	}

	/** Starts the service the way AndroidAppFrame does: with the screen in front known to the hub. */
	private ConnectionManager startService() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// getActivity returns the activity built above; the handler is null and cancelling does
		// nothing.
		CommunicationHub.setActivityHolder(new ActivityHolder() {
			@Override
			public Activity getActivity() {
				return activity;
			}

			@Override
			public Handler getHandler() {
				return null;
			}

			@Override
			public void onCancel() {
			}
		});
		// Creating the service starts its connection attempt; the manager comes from the
		// singleton.
		service = Robolectric.buildService(CommunicationService.class).create();
		return ConnectionManager.getInstance();
	}

	/** Starts the service against this test's server and waits until it is connected. */
	private ConnectionManager connectedService() throws Exception {
		listen();
		final ConnectionManager cm = startService();
		accept();
		// The server side has accepted, but the client may not yet report itself as connected.
		await(() -> cm.connection.isConnectToServer());
		return cm;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of idle plus a 10 ms sleep.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Reads the fixed 24-byte header, takes the body length from it, then reads exactly that many
	 * bytes. It returns header and body together; readFully throws if the stream ends first.
	 */
	private static byte[] readPacket(InputStream input) throws IOException {
		DataInputStream in = new DataInputStream(input);
		byte[] head = new byte[24];
		in.readFully(head);
		PackageHeader header = PackageHeader.parse(head, 0, 24);
		byte[] packet = new byte[24 + header.getDataLength()];
		System.arraycopy(head, 0, packet, 0, 24);
		in.readFully(packet, 24, packet.length - 24);
		return packet;
	}

	/**
	 * The header takes the sequence twice, via setSequence and writeHeader. instanceId is set
	 * reflectively, and the body length always equals body.length.
	 */
	private static byte[] packet(int flags, int packageId, int frameId, int pageId, int instanceId,
			byte[] body) throws IOException {
		PackageHeader header = new PackageHeader();
		header.setFlags(flags);
		header.setSequence(packageId);
		header.setFrameId(frameId);
		header.setPageId(pageId);
		ReflectionHelpers.setField(header, "instanceId", instanceId);
		header.setBodyLength(body.length);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CountingDataOutput out = new CountingDataOutput(bytes);
		header.writeHeader(out, packageId);
		out.write(body);
		return bytes.toByteArray();
	}

	/**
	 * Two UTF strings, zero-padded to a multiple of padTo. With padTo 8, "t" and "secret" take 3 +
	 * 8 = 11 bytes and are padded to 16 for DES; padTo 1 adds nothing.
	 */
	private static byte[] info(String title, String content, int padTo) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CountingDataOutput out = new CountingDataOutput(bytes);
		out.writeUTF(title);
		out.writeUTF(content);
		while (out.getBytesWritten() % padTo != 0)
			out.write(0);
		return bytes.toByteArray();
	}

	/** A "tb" page (title, column names, no properties) of 6-char string cells. */
	private static byte[] table(int[] ids, String[][] rows) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		CountingDataOutput out = new CountingDataOutput(head);
		// writeBytes keeps the low byte of each char, so this is 6 bytes.
		out.writeBytes("tb1.0\0");
		out.writeInt(rows.length);
		out.writeLong(0);
		out.writeInt(0);
		// Header bytes from the page start: 22 bytes so far plus three shorts make 28. Add 4 per
		// column entry, 3 for the title, 3 per column name and 2 for the property count. For ids
		// {55, 4}: 28 + 8 + 3 + 6 + 2 = 47.
		int sectionLength = 28 + 4 * ids.length + 3 + 3 * ids.length + 2;
		out.writeShort(sectionLength);
		out.writeShort(0);
		out.writeShort(ids.length);
		for (int id : ids) {
			out.writeShort(id);
			out.writeByte(12);
			out.writeByte(0);
		}
		out.writeUTF("t");
		for (int i = 0; i < ids.length; i++)
			out.writeUTF("n"); // column names
		out.writeShort(0); // no properties
		for (String[] row : rows)
			for (String cell : row) {
				// Each cell is padded to six chars, written as 12 bytes of UTF-16, then a zero
				// byte.
				out.writeChars(String.format("%-6s", cell));
				out.writeByte(0);
			}
		return head.toByteArray();
	}

	@Test
	public void headerRoundTripAndShortOrInconsistentHeaders() throws Exception {
		byte[] data = packet(0x10000000 | 3, 42, 2238, 1265, 10005, new byte[8]);
		PackageHeader header = PackageHeader.parse(data, 0, data.length);
		assertEquals(0x10000000 | 3, header.getFlags());
		assertEquals(42, header.getPackageId());
		// getId returns the same sequence as getPackageId.
		assertEquals(42, header.getId());
		assertEquals(2238, header.getFrameId());
		assertEquals(1265, header.getPageId());
		assertEquals(10005, header.getInstanceId());
		assertEquals(8, header.getDataLength());

		// 23 bytes cannot hold the 24-byte header.
		assertNull(PackageHeader.parse(data, 0, 23));
		// Bytes 20–23 hold the body length. Setting them all to 0xFF makes it -1, which parse
		// refuses.
		data[20] = data[21] = data[22] = data[23] = (byte) 0xFF; // body length -1
		assertNull(PackageHeader.parse(data, 0, data.length));

		manager = new ConnectionManager(RuntimeEnvironment.getApplication(), new CommunicationManager());
		byte[] reply = packet(1, 0, 2238, 1265, 10005, info("t", "c", 1));
		// A packet one byte shorter than its header promises yields null.
		assertNull(manager.parsePackage(reply, 0, reply.length - 1, 1));
	}

	@Test
	public void replyWithUnknownSequenceIsDropped() throws Exception {
		manager = new ConnectionManager(RuntimeEnvironment.getApplication(), new CommunicationManager());
		byte[] unknown = packet(1, 7, 2238, 1265, 10005, info("t", "late", 1));
		// Sequence 7 was never issued by this fresh manager, so the reply is dropped, while
		// sequence 0 is accepted.
		assertNull(manager.parsePackage(unknown, 0, unknown.length, 1));
		byte[] current = packet(1, 0, 2238, 1265, 10005, info("t", "now", 1));
		assertEquals("now", ((InfoRecord) manager.parsePackage(current, 0, current.length, 1)).getText());
	}

	@Test
	public void desKeyReplyInstallsKeyForEncryptedReplies() throws Exception {
		manager = new ConnectionManager(RuntimeEnvironment.getApplication(), new CommunicationManager());
		byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		// A 16-byte key body with flags 4, sequence -1 and instance 0xFFFF is taken as a key reply
		// and yields ParsedData of type 1.
		byte[] keyReply = packet(4, -1, 2238, 0, 0xFFFF, key);
		ParsedData installed = (ParsedData) manager.parsePackage(keyReply, 0, keyReply.length, 1);
		assertEquals(1, installed.getType());

		// ECB with no padding needs a body that is a multiple of 8, hence info(..., 8).
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
		byte[] secret = des.doFinal(info("t", "secret", 8));
		// With the 0x10000000 bit set, the body is decrypted with the installed key's first 8
		// bytes before parsing.
		byte[] reply = packet(0x10000000 | 1, -1, 2238, 1265, 10005, secret);
		InfoRecord record = (InfoRecord) manager.parsePackage(reply, 0, reply.length, 1);
		assertEquals("secret", record.getText());
	}

	@Test
	public void allServersFailedShowsRetryThatReconnects() throws Exception {
		// Nothing listens yet, so every connection attempt fails and retryDialog appears.
		final ConnectionManager cm = startService();
		await(() -> cm.retryDialog != null);
		// The server must be up before the click, so the reconnect finds it.
		listen();
		cm.retryDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		accept();
	}

	@Test
	public void pendingRequestTimeoutShowsReconnectDialog() throws Exception {
		ConnectionManager cm = connectedService();
		DataRequest request = new DataRequest(2238, 1265);
		// A request that expects a reply makes the manager show progressDialog.
		request.setNeedResponse(true);
		CommunicationHub.sendPacket(request);
		readPacket(socket.getInputStream());
		await(() -> cm.progressDialog != null);

		// Runs the timeout task directly rather than waiting for its schedule. It replaces the
		// progress dialog with timeoutDialog.
		new RequestTimeoutTask(cm).run();
		await(() -> cm.timeoutDialog != null);
		assertNull(cm.progressDialog);
		Socket first = socket;
		// Cleared so accept() waits for a new connection instead of returning the old socket.
		socket = null;
		cm.timeoutDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		accept();
		first.close();
	}

	@Test
	public void binaryRequestSendsItsSliceAndAnEarlierRequestsReplyIsKept() throws Exception {
		ConnectionManager cm = connectedService();
		// Offset 1 and length 3 select {1, 2, 3}; the border bytes of 9 are not sent.
		cm.connection.sendBinaryRequest(2238, 0xff00, 0, new byte[] { 9, 1, 2, 3, 9 }, 1, 3, true);
		byte[] first = readPacket(socket.getInputStream());
		assertEquals("[1, 2, 3]", Arrays.toString(Arrays.copyOfRange(first, 24, first.length)));
		// A second request goes out before any reply; the reply to the first must still be
		// matched.
		cm.connection.sendBinaryRequest(2238, 0xff00, 0, new byte[] { 4 }, 0, 1, true);
		readPacket(socket.getInputStream());

		byte[] reply = packet(1, PackageHeader.parse(first, 0, 24).getPackageId(), 2238, 1265, 10005,
				info("t", "first", 1));
		assertEquals("first", ((InfoRecord) cm.parsePackage(reply, 0, reply.length, 1)).getText());
	}

	@Test
	public void pageClientStoresItsTablePage() throws Exception {
		DatabaseManager store = new DatabaseManager(
				new AssetDatabaseAdapter(RuntimeEnvironment.getApplication(), "hexin.db"));
		store.open();
		CommunicationHub.init(null, null, null, store);
		listen();
		startService();
		new PageClient().request();
		accept();
		byte[] sent = readPacket(socket.getInputStream());
		PackageHeader header = PackageHeader.parse(sent, 0, sent.length);
		// The request body begins with UTF-16LE text of header.getTextLength() bytes. Its "[n]"
		// section with id=1254 gives the instance id that the reply must carry.
		String text = new String(sent, 24, header.getTextLength(), StandardCharsets.UTF_16LE);
		Matcher section = Pattern.compile("\\[(\\d+)\\]\r\nid=1254").matcher(text);
		assertTrue(text, section.find());

		// The reply keeps the request's package id and uses frame 2228 with page 1254.
		socket.getOutputStream().write(packet(0, header.getPackageId(), 2228, 1254,
				Integer.parseInt(section.group(1)),
				table(new int[] { 55, 4 }, new String[][] { { "银行一号", "000198" } })));
		// The page is written from a connection thread, so the test polls until the table's tag
		// reads 1254.
		await(() -> store.getTableTag("page_1254") == 1254);
		Cursor rows = store.queryTable("page_1254");
		assertTrue(rows.moveToFirst());
		// Columns are named "c" plus the column id. The four-character cell, padded to six by
		// table(), reads back without the padding.
		assertEquals("000198", rows.getString(rows.getColumnIndex("c4")));
		assertEquals("银行一号", rows.getString(rows.getColumnIndex("c55")));
		rows.close();
	}
}
