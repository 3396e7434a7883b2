/*
 * A static facade that other code calls to reach the network service, file store, data cache,
 * quote source, activity holder and local database. Network calls look up
 * CommunicationService.getInstance() each time and do nothing when it is null. The other
 * collaborators live in static fields set by init, setFileStore and setActivityHolder. Some
 * methods check their field and fall back to null, 0, false, "" or -1, but many dereference it
 * directly, so init must run before they are used.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;

import com.evtanix.net.CommunicationService;

import java.io.InputStream;
import java.io.OutputStream;

public class CommunicationHub {

	private static CommunicationService communicationService;
	private static DataCache dataCache;
	private static QuoteSource quoteSource;
	private static FileStore fileStore;
	private static ActivityHolder activityHolder;
	private static DatabaseManager localStore;

	/**
	 * Needs init to have set localStore; there is no null fallback here.
	 */
	public static int queryInt(int key, String col) {
		return localStore.queryInt(key, col);
	}

	public static Activity getActivity() {
		return activityHolder != null ? activityHolder.getActivity() : null;
	}

	public static ByteReader getRecord(int index) {
		return fileStore.getRecord(index);
	}

	public static InputStream openInput(String name) {
		return fileStore != null ? fileStore.openInput(name) : null;
	}

	/**
	 * The request is dropped without notice when no service instance exists.
	 */
	public static void sendRequest(int frameId, int pageId, int instanceId, int packageType,
			String text, boolean quiet) {
		CommunicationService service = CommunicationService.getInstance();
		if (service != null) {
			service.sendRequest(frameId, pageId, instanceId, packageType, text,
					quiet);
		}
	}

	/**
	 * Forwards to the service only when an instance exists.
	 */
	public static void recordPageRequest(int frameId, int pageId, int instanceId, String text) {
		CommunicationService service = CommunicationService.getInstance();
		if (service != null) {
			service.recordPageRequest(frameId, pageId, instanceId, text);
		}
	}

	public static void sendPageRequest(int frameId, int pageId, int instanceId,
			String text, boolean quiet) {
		CommunicationService service = CommunicationService.getInstance();
		if (service != null) {
			service.sendPageRequest(frameId, pageId, instanceId, text, quiet);
		}
	}

	public static void sendBytes(int frameId, int pageId, int packageType, byte[] buffer,
			int offset, int size, boolean quiet) {
		CommunicationService service = CommunicationService.getInstance();
		if (service != null) {
			service.sendBinaryRequest(frameId, pageId, packageType, buffer, offset, size,
					quiet);
		}
	}

	/**
	 * Needs init to have set localStore.
	 */
	public static void saveValue(int key, String col, long val) {
		localStore.saveValue(key, col, val, 2, true);
	}

	/**
	 * Goes straight to the static PacketDispatcher, so it works even before init.
	 */
	public static void dispatch(Packet packet) {
		PacketDispatcher.dispatch(packet);
	}

	public static void sendPacket(DataRequest data) {
		CommunicationService service = CommunicationService.getInstance();
		if (service != null) {
			service.sendPacket(data);
		}
	}

	public static void setService(CommunicationService service) {
		communicationService = service;
	}

	public static void setFileStore(FileStore store) {
		fileStore = store;
	}

	/**
	 * Replaces all four collaborators together; passing null makes the null-checked methods return
	 * their defaults, while the unchecked ones throw NullPointerException.
	 */
	public static void init(FileStore store, DataCache cache, QuoteSource quotes, DatabaseManager database) {
		fileStore = store;
		dataCache = cache;
		quoteSource = quotes;
		localStore = database;

	}

	public static void setActivityHolder(ActivityHolder holder) {
		activityHolder = holder;
	}

	public static void saveString(String key, String val) {
		localStore.saveString(key, val);
	}

	public static void saveTable(String tname, String[] cols, String[][] rows, int tag) {
		localStore.saveTable(tname, cols, rows, tag);
	}

	public static void flushRequests(boolean quiet) {
		CommunicationService service = CommunicationService.getInstance();
		if (service != null) {
			service.flushRequests(quiet);
		}
	}

	public static void writeLines(String[] records) {
		if (localStore != null) {
			localStore.writeLines(records);
		}
	}

	/**
	 * Returns false without sending when stockCode is null or localStore already has it as a key.
	 * Otherwise it saves pushColumns under the code and then sends a quiet page request with page
	 * -1. For code 600000 the text is "reqctrl=1401\nstockcode=600000". Both the key check and the
	 * save go to localStore, so init must have run.
	 */
	public static boolean subscribeStock(int frameId, int instanceId, String stockCode,
			String pushColumns) {
		boolean ok = true;
		if (null == stockCode || hasKey(stockCode)) {
			ok = false;
		} else {
			StringBuilder buf = new StringBuilder();
			buf.append("reqctrl=1401\nstockcode=").append(stockCode);
			saveString(stockCode, pushColumns);
			sendPageRequest(frameId, -1, instanceId, buf.toString(), true);
		}
		return ok;
	}

	public static int getCodeColor(int code) {
		return dataCache != null ? dataCache.getCodeColor(code) : 0;
	}

	public static SessionInfo getConnection() {
		CommunicationService service = CommunicationService.getInstance();
		return service != null ? service.getSessionInfo() : null;
	}

	public static OutputStream openOutput(String name) {
		return fileStore != null ? fileStore.openOutput(name) : null;
	}

	/**
	 * Same as sendPageRequest with quiet fixed to false.
	 */
	public static void sendWithProgress(int frameId, int pageId, int instanceId, String text) {
		CommunicationService service = CommunicationService.getInstance();
		if (service != null) {
			service.sendPageRequest(frameId, pageId, instanceId, text, false);
		}
	}

	public static String readFile(String flag) {
		return fileStore.readFile(flag);
	}

	public static void resendCurrentPage() {
		CommunicationService service = CommunicationService.getInstance();
		if (service != null) {
			service.resendCurrentPage();
		}
	}

	public static boolean isEncryptedPage(int pageId) {
		return dataCache != null ? dataCache.isEncryptedPage(pageId) : false;
	}

	public static String readText(String name) {
		return fileStore.readText(name);
	}

	public static void clearPageRequests() {
		CommunicationService service = CommunicationService.getInstance();
		if (service != null) {
			service.clearPageRequests();
		}
	}

	public static void requestPageDetails(int frameId) {
		CommunicationService service = CommunicationService.getInstance();
		if (service != null) {
			service.requestPageDetails(frameId);
		}
	}

	/**
	 * Unlike readText and readFile, this falls back to an empty string when no file store is set.
	 */
	public static String readCache(String name) {
		return fileStore != null ? fileStore.readCache(name) : "";
	}

	public static PageView buildPage(int frameId) {
		return quoteSource != null ? quoteSource.buildPage(frameId) : null;
	}

	public static String[] getColumnNames() {
		return localStore.getColumnNames();
	}

	public static long getTimestamp(String file) {
		return fileStore.getTimestamp(file);
	}

	public static EQBaseNode getConfigNode(int index) {
		return dataCache.getConfigNode(index);
	}

	/**
	 * Needs the holder passed to setActivityHolder to be an ActivityController; any other type
	 * throws ClassCastException.
	 */
	public static boolean isActive() {
		return ((ActivityController) activityHolder).isActive();
	}

	/**
	 * Joins the session token, with carriage returns removed, with server and port lines. A token
	 * of "a=1\r\nb=2" gives "a=1\nb=2\nserver=host\nport=80". Returns an empty string when no
	 * service exists.
	 */
	public static String getServerInfo() {
		StringBuffer buffer = new StringBuffer();
		CommunicationService service = CommunicationService.getInstance();
		if (null != service) {
			buffer.append(service.getSessionToken().replaceAll("\r", ""));
			buffer.append("\nserver=").append(service.getServerAddress());
			buffer.append("\nport=").append(service.getServerPort());
		}
		return buffer.toString();
	}

	public static int getSize(String flag) {
		return fileStore.getSize(flag);
	}

	public static Cursor queryRows(int key) {
		return localStore.queryRows(key);
	}

	public static InputStream openStream(String name) {
		return fileStore.openStream(name);
	}

	public static OutputStream createOutput(String file) {
		return fileStore.createOutput(file);
	}

	/**
	 * Same call as readFile.
	 */
	public static String readFileText(String flag) {
		return fileStore.readFile(flag);
	}

	/**
	 * Returns -1 when init has not supplied a database manager.
	 */
	public static int getTableTag(String name) {
		return null == localStore ? -1 : localStore.getTableTag(name);
	}

	public static int getCode(String key) {
		return localStore.getCode(key);
	}

	public static Cursor queryTable(String tname) {
		return localStore.queryTable(tname);
	}

	public static void removeKey(String key) {
		localStore.removeKey(key);
	}

	public static boolean hasKey(String key) {
		return localStore.hasKey(key);
	}

	public static void clearKey(String stockCode) {
		localStore.clearKey(stockCode);
	}

}
