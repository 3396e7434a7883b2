/*
 * Keeps one client connection to a list of servers and carries requests over it. Outgoing text or
 * binary requests are queued as PageInfo entries, then sent on the path enqueueRequest →
 * sendNextRequest → sendRequest → sendBuffer → encryptBuffer → Session.onData. Session status
 * callbacks in onStatusChanged drive connecting, retrying the same server and moving to the next
 * one. Each "connected" (4) or "sent" (11) callback pulls the next queued request. Connection
 * state, attempt count, last session status and a reconnect flag are packed into stateFlags, and
 * the pages of the current frame are kept in pageRequests for each frame request.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CommunicationManager implements DataReceiver, SessionListener {
	private ServerManager serverSelector;
	private Session session;
	private ServerAddress currentServer;
	private RsaCipher rsaCipher;
	private DesCipher streamCipher;
	/**
	 * Remaining attempts against currentServer. It is reset to 5 on a new server or a successful
	 * connect and decremented on each attempt; once it reaches 0, retryConnect switches to
	 * connectNextServer.
	 */
	private int currentReconnectTime;
	/**
	 * Packed state: bits 0–7 hold the last session status, 8–11 the connection state, 12–19 the
	 * attempt count and 20–23 the reconnect flag. For example, 0x204307 decodes to status 7, state
	 * 0x300, 4 attempts and flag 0x200000.
	 */
	private int stateFlags;
	private List statusListeners;
	private List dataListeners;
	private PendingRequestListener pendingRequestListener;
	private NetworkChecker networkChecker;
	private ManagerConfig config;
	/**
	 * Incremented before use, so the first ordinary request after construction carries 1.
	 */
	protected int sequenceId;
	private int networkType;
	private int lastStatus;
	/**
	 * Set true only by the connected callback and cleared by closeSession or a disconnect. While
	 * it is false, sendNextRequest sends nothing and enqueueRequest empties the queue before
	 * adding.
	 */
	protected boolean connectToServer;
	/**
	 * -1 means no frame is current; recordPageRequest sets it and clearPageRequests resets it.
	 */
	private int currentFrameId;
	protected int protocolVersion;
	/**
	 * The last 20 sent requests, searched by hasPendingRequest.
	 */
	private Vector sentRequests;
	/**
	 * Also the lock object guarding every queue change in enqueueRequest and sendNextRequest.
	 */
	protected Vector requestQueue;
	protected Vector pendingQueue;
	private Vector pageRequests;

	private static final int STATUS_BITS_MASK = 0xFF;
	private static final int STATUS_ATTEMPTS_MASK = 0xFF000;
	private static final int STATUS_ATTEMPTS_SHIFT = 12;
	private static final int STATUS_ATTEMPTS_BITS_MASK = 0xFF000;
	private static final int STATUS_CONNECTION_STATE_MASK = 0xF00;
	/**
	 * After construction this nibble is never zero: setReconnectFlag writes 0x100000 after a
	 * successful connect and 0x200000 otherwise.
	 */
	private static final int STATUS_RECONNECT_FLAG_MASK = 0xF00000;
	private static final int STATUS_CONNECTED_STATE = 0x300;
	private static final int STATUS_CONNECTING_STATE = 512;
	private static final int STATUS_DISCONNECTED_STATE = 0x100;
	private static final int STATUS_RECONNECT_ATTEMPT = 0x100000;

	/**
	 * Starts disconnected with the reconnect flag off. lastStatus -1 is what a status listener
	 * receives if it registers before any status change.
	 */
	public CommunicationManager() {
		sequenceId = 0;
		networkType = 0;
		lastStatus = -1;
		connectToServer = false;
		currentFrameId = -1;
		protocolVersion = 0;
		sentRequests = new Vector(20);
		requestQueue = new Vector();
		pendingQueue = new Vector();
		pageRequests = new Vector();
		setConnectionState(STATUS_DISCONNECTED_STATE);
		setReconnectFlag(false);
	}

	/**
	 * Wraps one request in a PageInfo, optionally copying a slice of data, and queues it. It then
	 * sends at once if a session exists, or otherwise starts a connection attempt.
	 */
	private void enqueueRequest(int frameId, int packageType, String text, byte[] data,
			int dataOffset, int dataSize, int dataLength, int pageId, boolean quiet,
			int replyCount) {
		Logger.verbose(getLogTag(), "request FrameIndex=" + frameId + " PageIndex"
				+ pageId);
		Logger.verbose(getLogTag(), text + "");
		PageInfo pReq = new PageInfo();
		pReq.setFrameId(frameId);
		pReq.setPageId(0xff00);
		pReq.setPackageType(packageType);
		pReq.setDataLength(dataLength);
		pReq.setShowsProgress(!quiet);
		pReq.setReplyCount(replyCount);
		if (text != null && text.length() > 0)
			pReq.setText(text);
		if (data != null && dataSize > 0)
			pReq.setData(Arrays.copyOfRange(data, dataOffset, dataOffset + dataSize));
		Logger.info(getLogTag(), "request() synchronized (m_Array_Request)");
		synchronized (requestQueue) {
			// While offline, older requests are discarded, so only the newest one waits for the
			// connection.
			if (!isConnectToServer())
				requestQueue.removeAllElements();
			// Caps the backlog: once more than 20 entries are queued, they are all dropped before
			// the new one is added.
			if (requestQueue.size() > 20)
				requestQueue.removeAllElements();
			Logger.info(getLogTag(), "request() add(pReq)");
			requestQueue.add(pReq);
		}
		Logger.info(getLogTag(), "request() before checkSessionIsExist(nAddrTpye)");
		if (hasSession())
			sendNextRequest();
		else {
			Logger.info(getLogTag(), "request is not send!!! reason: session is null, now try to connect");
			// isNetworkUsable itself disconnects and notifies status 1 when the network is down,
			// so nothing more is needed in that case.
			if (isNetworkUsable()) {
				notifyStatusChange(3);
				retryConnect();
			}
		}
	}

	/**
	 * Serializes a queued request as header, then binary body, then text as 2-byte chars. It
	 * assigns the sequence number, records the request for hasPendingRequest and passes the bytes
	 * to sendBuffer.
	 */
	private void sendRequest(PageInfo pageInfo) {
		Logger.info(getLogTag(), "sendRequest() with RequestInfo");
		if (pageInfo == null || session == null){
			Logger.info(getLogTag(), "sendRequest Fail!!! reason: requestInfo is null, this is impossible! or session is null, maybe network just off!");
			return;
		}
		Logger.info(getLogTag(), "sendRequest() go go go!!");
		byte[] data = pageInfo.getData();
		// Package type 0 is treated as 0x10000, the type used by text page requests.
		int packageId = pageInfo.getPackageType() != 0 ? pageInfo.getPackageType() : 0x10000;
		String text = pageInfo.getText();
		Logger.info("CommunicationManager", "requestInfo.getAskText();"
				+ pageInfo.getText());
		// writeChars emits two bytes per char, hence length × 2.
		int textLength = (text != null) ? text.length() * 2 : 0;
		int dataLength = (data != null) ? data.length : 0;
		PackageHeader packageHeader = new PackageHeader();
		packageHeader.setFrameId(pageInfo.getFrameId());
		packageHeader.setPageId(pageInfo.getPageId());
		packageHeader.setTextLength(textLength);
		packageHeader.setBodyLength(dataLength);
		// Type 0x80000, page id 8000 and type Integer.MAX_VALUE do not consume a sequence number.
		// Their header carries Integer.MAX_VALUE, and a MAX_VALUE type is then sent as 0x10000.
		if(packageId == 0x80000 || packageHeader.getPageId() == 8000){
			packageHeader.setSequence(Integer.MAX_VALUE);
		}
		else if(packageId == Integer.MAX_VALUE){
			packageHeader.setSequence(Integer.MAX_VALUE);
			packageId = 0x10000;
		}
		else{
			sequenceId++;
			packageHeader.setSequence(sequenceId);
		}
		// The header flags combine the package type in the high bits with the frame id, for
		// example 0x10000 | 3 = 0x10003.
		packageHeader.setFlags(packageId | packageHeader.getFrameId());
		byte buf[] = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CountingDataOutput out = new CountingDataOutput(bytes);
		packageHeader.writeHeader(out, sequenceId);
		try {
			if (data != null && data.length > 0)
				out.write(data);
			if (text != null && text.length() > 0)
				out.writeChars(text);
			buf = bytes.toByteArray();
		} catch (IOException e) {
			Logger.info(getLogTag(), e.getLocalizedMessage());
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// ignore exception
			}
		}
		// For the MAX_VALUE cases this records the previous counter value, which is the value
		// hasPendingRequest later matches against.
		pageInfo.setSequenceId(sequenceId);
		recordSentRequest(pageInfo);
		// Progress is reported only for non-quiet requests, together with the number of replies
		// expected.
		if (pageInfo.showsProgress() && pendingRequestListener != null)
			pendingRequestListener.onRequestPending(sequenceId, pageInfo.getReplyCount());
		sendBuffer(buf);
	}

	/**
	 * Any existing session is closed first, and status code 7 is stored before the new session
	 * exists. This manager registers as both data receiver and status listener, so every later
	 * callback arrives through receive and onStatusChanged.
	 */
	private void connectTo(String address, int port) {
		closeSession();
		setStatusCode(7);
		session = config.createSession();
		session.setReceiver(this);
		session.setListener(this);
		session.setName(address);
		session.setPort(port);
		session.connect();
	}

	/**
	 * Rebuilds the packet with a stream-encrypted body. Flags, protocol version and the low 16
	 * bits of the frame id are prepended to text plus extra bytes, the result is zero-padded to a
	 * multiple of 8 and encrypted in place, and a new header is written in front.
	 */
	private byte[] encryptStream(byte[] data, PackageHeader packageHeader) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CountingDataOutput out = new CountingDataOutput(bytes);
		try {
			out.writeShort(packageHeader.getFlags());
			out.writeShort(protocolVersion);
			out.writeShort(packageHeader.getFrameId() & 65535);
			int totalLength = packageHeader.getTextLength()
					+ packageHeader.getExtraLength();
			if (totalLength > 0)
				out.write(data, packageHeader.getDataOffset(), totalLength);
			// pad the body to a multiple of 8 bytes
			int count = out.getBytesWritten() % 8;
			if (count > 0)
				for (int i = count; i < 8; i++)
					out.write(0);
			data = bytes.toByteArray();
			streamCipher.process(data, 0, data.length, true);
			// Resetting the buffer lets the same output stream write the final header followed by
			// the ciphertext.
			bytes.reset();
			packageHeader.setFlags(0x10000000 | packageHeader.getFrameId());
			// The recorded body length excludes the extra bytes, which are counted separately by
			// the header.
			packageHeader.setBodyLength(data.length
					- packageHeader.getExtraLength());
			packageHeader.writeHeader(out);
			out.write(data, 0, data.length);
		} catch (IOException e) {
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// ignore exception
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Keeps at most 20 entries, dropping the oldest first.
	 */
	private void recordSentRequest(PageInfo pageInfo) {
		if (sentRequests != null) {
			if (sentRequests.size() >= 20) {
				Logger.info("requestInfoCheckIn", "remove");
				sentRequests.remove(0);
			}
			sentRequests.add(pageInfo);
		}
	}

	/**
	 * Rebuilds the packet with an RSA-encrypted body of protocol version plus text and extra
	 * bytes. The unencrypted body also sets the DataProcessor key via updateChecksum.
	 */
	private byte[] encryptRsa(byte[] data, PackageHeader packageHeader) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CountingDataOutput out = new CountingDataOutput(bytes);
		try {
			out.writeShort(protocolVersion);
			int totalLength = packageHeader.getTextLength()
					+ packageHeader.getExtraLength();
			if (totalLength > 0)
				out.write(data, packageHeader.getDataOffset(), totalLength);
		} catch (IOException e) {
			// ignore exception
		}
		byte[] plain = bytes.toByteArray();
		updateChecksum(plain);
		try {
			// Any failure returns the original buffer unencrypted. This includes getRsaCipher
			// returning null, which makes this call throw.
			byte[] encrypted = getRsaCipher().encrypt(plain, 0, plain.length);
			bytes.reset();
			packageHeader.setFlags(0x20000000 | packageHeader.getFrameId());
			packageHeader.setBodyLength(encrypted.length);
			packageHeader.writeHeader(out);
			out.write(encrypted, 0, encrypted.length);
		} catch (Exception e) {
			// fall back to the unencrypted buffer
			return data;
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return bytes.toByteArray();
	}

	private void setReconnectFlag(boolean inProgress) {
		int flag = inProgress ? STATUS_RECONNECT_ATTEMPT : 0x200000;
		stateFlags = flag | stateFlags & ~STATUS_RECONNECT_FLAG_MASK;
	}

	/**
	 * Packets whose header cannot be parsed, or that config says need no encryption, pass through
	 * unchanged. Otherwise a stream cipher is used once a key has been set (setCipherKey or
	 * loadStoredKey), and RSA is used until then.
	 */
	private byte[] encryptBuffer(byte data[]) {
		PackageHeader packageHeader = PackageHeader.parse(data, 0, data.length);
		if (packageHeader == null) {
			Logger.debug(getLogTag(), "encrypt::illegimate buf");
		} else if (config.needsEncryption(packageHeader.getPageId(),
				packageHeader.getBodyLength())) {
			if (streamCipher != null)
				data = encryptStream(data, packageHeader);
			else
				data = encryptRsa(data, packageHeader);
		} else {
			Logger.debug(getLogTag(), "need't encrypt");
		}
		return data;
	}

	/**
	 * XOR-folds the buffer into 16 bytes: byte i lands in slot i % 16, so a 20-byte buffer puts
	 * bytes 0 and 16 together in slot 0. The fold becomes the DataProcessor key.
	 */
	private void updateChecksum(byte data[]) {
		if (data != null) {
			byte[] checksum = new byte[16];
			for (int i = 0; i < data.length; i++)
				checksum[i % 16] ^= data[i];
			DataProcessor.setKey(checksum);
		}
	}

	/**
	 * Only the low byte is replaced, so codes must fit in 0–255 or they spill into the
	 * connection-state bits. For example, setStatusCode(4) on 0x200307 gives 0x200304.
	 */
	private void setStatusCode(int code) {
		stateFlags = code | stateFlags & ~STATUS_BITS_MASK;
	}

	private void setConnectionState(int state) {
		stateFlags = state | stateFlags
				& ~STATUS_CONNECTION_STATE_MASK;
	}

	private void notifyStatusChange(int status) {
		// Stored before listeners run, so addStatusListener can replay it to later registrants.
		lastStatus = status;
		Logger.info(getLogTag(), "------->notifyStatusChange:" + status);
		if (statusListeners != null) {
			for (Iterator iterator = statusListeners.iterator(); iterator
					.hasNext();) {
				ConnectionStatusListener listener = (ConnectionStatusListener) iterator
						.next();
				listener.onStatusChanged(status);
			}

		}
	}

	/**
	 * A null checker counts as usable. An unusable network triggers handleNetworkDisconnect as a
	 * side effect before false is returned.
	 */
	private boolean isNetworkUsable() {
		boolean networkAvailable = true;
		if (networkChecker != null && !networkChecker.isUsable()) {
			Logger.info(getLogTag(), "Network is not useable");
			handleNetworkDisconnect(networkType);
			networkAvailable = false;
		}
		return networkAvailable;
	}

	private void clearQueues() {
		if (requestQueue != null) {
			requestQueue.removeAllElements();
		}
		if (pendingQueue != null) {
			pendingQueue.removeAllElements();
		}
	}

	private boolean hasSession() {
		return session != null;
	}

	/**
	 * A stored key installs the stream cipher, so encryptBuffer stops using RSA from then on.
	 */
	private void loadStoredKey() {
		byte[] encryptedKey = config.getStoredKey();
		if (encryptedKey != null) {
			setCipherKey(encryptedKey);
			DataProcessor.setKey(encryptedKey);
		}
	}

	/**
	 * Built once and cached. The key must be at least 258 bytes, and its 64 bytes from offset 194
	 * are used as the modulus; a shorter or missing key gives null, and the check is repeated on
	 * the next call.
	 */
	private RsaCipher getRsaCipher() {
		if (rsaCipher != null)
			return rsaCipher;
		byte[] rsaKey = config.getRsaKey();
		if (rsaKey != null && rsaKey.length >= 258) {
			byte[] n = new byte[64];
			System.arraycopy(rsaKey, 194, n, 0, 64);
			rsaCipher = new RsaCipher();
			rsaCipher.init(true, new RsaKey(1, n),
					new RsaKey(new byte[] { 1, 0, 1 }));
			return rsaCipher;
		}
		return null;
	}

	/**
	 * A session already at status 7 is dropped without calling disconnect. Dropping the reference
	 * also stops sendBuffer and enqueueRequest from using it.
	 */
	private void closeSession() {
		connectToServer = false;
		if (session != null) {
			if (session.status != 7)
				session.disconnect();
			session = null;
		}
	}

	/**
	 * The count saturates at 255. For example, 3 becomes 4, stored as (4 << 12) & 0xFF000 = 0x4000
	 * with the other bits kept.
	 */
	private void incrementAttempts() {
		int attempts = getAttemptCount();
		if (attempts != 255) {
			attempts++;
			stateFlags = (attempts << STATUS_ATTEMPTS_SHIFT)
					& STATUS_ATTEMPTS_BITS_MASK | stateFlags
					& ~STATUS_ATTEMPTS_BITS_MASK;
		}
	}

	/**
	 * Refreshes server groups and connects to the default server, which is then removed from the
	 * selector if connectToServer returns true.
	 */
	public void resetAndConnect() {
		serverSelector.refreshGroups();
		ServerAddress server = serverSelector.pickDefaultServer();
		notifyStatusChange(8);
		if (connectToServer(server))
			serverSelector.removeServer(server);
	}

	/**
	 * Iterates backwards so removals do not shift indices that are still to be visited.
	 */
	public void removePageRequests(int pageId) {
		for (int i = pageRequests.size() - 1; i >= 0; i--) {
			PageRequest pageRequest = (PageRequest) pageRequests.get(i);
			if (pageRequest.pageId == pageId)
				pageRequests.remove(i);
		}

	}

	/**
	 * Builds a frame request text: the frame header, the current page list, then either the
	 * caller's raw text (pageId -1, sent as page 0xff00) or a formatted page entry. A frameId of
	 * -1 falls back to the current frame, or to 0 when there is none.
	 */
	public void sendFrameRequest(int frameId, int pageId, int instanceId,
			int packageType, String text, boolean quiet) {
		Logger.info("AM_Speed", "request instanceid " + instanceId);
		if (frameId == -1)
			frameId = currentFrameId != -1 ? currentFrameId : 0;
		if (pageId != -1)
			recordPageRequest(frameId, pageId, instanceId, text);
		StringBuffer pageText = new StringBuffer();
		RequestFormatter.writeFrameHeader(pageText, frameId);
		RequestFormatter.writePageList(pageText, pageRequests);
		if (pageId == -1) {
			pageText.append(text);
			pageId = 0xff00;
		} else {
			RequestFormatter.writeRequestPage(pageText, pageId, instanceId, text);
		}
		enqueueRequest(frameId, packageType, pageText.toString(), null, 0, 0, 4, 0xff00, quiet, 1);
		// By this point pageId is the caller's page or 0xff00, so that page's entry is dropped
		// from the list once the request is queued.
		if (pageId != -1)
			removePageRequests(pageId);
	}

	/**
	 * Clears the list when no frame is current, or when the frame changes to anything other than
	 * 0xfff0. For example, current 5 with a call for 0xfff0 keeps the list, while a call for 6
	 * clears it. An existing entry for the same page is replaced.
	 */
	public void recordPageRequest(int frameId, int pageId, int instanceId, String text) {
		Logger.info("CommunicationManager", "frameid:" + frameId);
		Logger.info("CommunicationManager", "pageid:" + pageId);
		Logger.info("CommunicationManager", "requestText:" + text);
		if (currentFrameId == -1 || currentFrameId != frameId
				&& frameId != 0xfff0) {
			Logger.info("CommunicationManager", "clearRequestPageList");
			clearPageRequests();
		}
		currentFrameId = frameId;
		if (frameId != -1) {
			removePageRequests(pageId);
			pageRequests.add(new PageRequest(this, frameId, pageId,
					instanceId, text));
		}
	}

	public void sendPageRequest(int frameId, int pageId, int instanceId,
			String requestText, boolean quiet) {
		sendFrameRequest(frameId, pageId, instanceId, 65536, requestText,
				quiet);
	}

	/**
	 * Only data[dataOffset, dataOffset + dataSize) is copied into the request; a null array or a
	 * size of 0 sends a body without data.
	 */
	public void sendBinaryRequest(int frameId, int pageId,
			int packageType, byte[] data, int dataOffset, int dataSize,
			boolean quiet) {
		Logger.info("AM_Speed", "request pageid " + pageId);
		enqueueRequest(frameId, packageType, null, data, dataOffset, dataSize, 4,
				0xff00, quiet, 1);
	}

	public void addDataListener(DataListener listener) {
		if (listener != null) {
			if (dataListeners == null)
				dataListeners = new ArrayList();
			if (!dataListeners.contains(listener))
				dataListeners.add(listener);
		}
	}

	public void setPendingRequestListener(PendingRequestListener listener) {
		pendingRequestListener = listener;
	}

	/**
	 * Duplicates are ignored. A new listener is immediately told the last status, which is -1 if
	 * none has been sent yet.
	 */
	public void addStatusListener(ConnectionStatusListener listener) {
		if (listener != null) {
			if (statusListeners == null) {
				statusListeners = new ArrayList();
			}
			if (!statusListeners.contains(listener)) {
				statusListeners.add(listener);
				Logger.info(getLogTag(),
						"registerStatusChangeListener and notify last status:"
								+ lastStatus);
				listener.onStatusChanged(lastStatus);
			}
		}
	}

	/**
	 * Must run before any connect or send, since config and serverSelector are used unguarded
	 * afterwards.
	 */
	public void initialize(ManagerConfig config, NetworkChecker checker) {
		this.config = config;
		serverSelector = config.getServerSelector();
		loadStoredKey();
		networkType = config.getNetworkType();
		networkChecker = checker;
	}

	/**
	 * Re-sends all recorded pages of the current frame in one request. The page count written
	 * becomes the reply count, and nothing is sent when there is no current frame or no pages.
	 */
	public void flushRequests(boolean quiet) {

		Logger.info("AM_Speed", "requestFlush");
		if (currentFrameId != -1) {
			StringBuffer pageText = new StringBuffer();
			RequestFormatter.writeFrameHeader(pageText, currentFrameId);
			RequestFormatter.writePageList(pageText, pageRequests);
			int pageCount = RequestFormatter.writeRequestPages(pageText, pageRequests);
			if (pageCount != 0)
				enqueueRequest(currentFrameId, 65536, pageText.toString(), null, 0, 0, 4,	0xff00, quiet, pageCount);
		}
	}

	/**
	 * Without a session the buffer is dropped; it is not queued.
	 */
	public void sendBuffer(byte[] data) {
		Logger.info(getLogTag(), "Enter into sendBuffer()");
		if (session != null) {
			data = encryptBuffer(data);
			session.onData(data);
		} else {
			Logger.info(getLogTag(), "sendBuffer Fail!!! reason: session is null, maybe network just off!");
		}
	}

	/**
	 * Fans each chunk from the session out to every data listener, in registration order.
	 */
	@Override
	public void receive(byte[] buf, int offset, int length, int flags) {
		if (dataListeners != null) {
			for (Iterator it = dataListeners.iterator(); it.hasNext();) {
				DataListener listener = (DataListener) it.next();
				listener.onDataReceived(buf, offset, length, flags);
			}
		}
	}

	/**
	 * Searches recent sends newest-first for a matching sequence id. The frame id must also match
	 * unless the caller passes 0xfff0, which matches any frame.
	 */
	public boolean hasPendingRequest(int packageId, int frameId) {
		boolean found = false;
		int foundFrameId = frameId;
		if (sentRequests != null) {
			for (int i = sentRequests.size() - 1; i >= 0; i--) {
				PageInfo pInfo = (PageInfo) sentRequests.get(i);
				if (pInfo != null && pInfo.getSequenceId() == packageId
						&& (pInfo.getFrameId() == frameId || 0xfff0 == frameId)) {
					foundFrameId = pInfo.getFrameId();
					found = true;
					break;
				}
			}

		}
		Logger.info("isInPackageCheckList", "m_lid=" + packageId
				+ " packageId=" + packageId + " frameId=" + frameId + "/"
				+ foundFrameId + " in List " + found);
		return found;
	}

	/**
	 * Returns false if the network is down or the state is not disconnected. A null server returns
	 * true without connecting. The state check and the switch to connecting happen under one lock,
	 * so concurrent callers cannot both start a connection.
	 */
	public boolean connectToServer(ServerAddress server) {
		if (!isNetworkUsable())
			return false;
		synchronized (this) {
			if (getConnectionState() != STATUS_DISCONNECTED_STATE) {
				return false;
			}
			if (server == null) {
				Logger.info("CommunicationManager",
						"connect() server == null");
				return true;
			}
			// ready connecting to server
			setConnectionState(STATUS_CONNECTING_STATE);
			currentReconnectTime--;
			Logger.info(getLogTag(), "decrease currentReconnectTime is "
					+ currentReconnectTime);
			incrementAttempts();
		}

		// Decrementing before this reset means a newly chosen server starts with 5 retries.
		// Repeated attempts on the same server count 5 → 4 → … → 0.
		if (currentServer != server) {
			currentServer = server;
			currentReconnectTime = 5;
			Logger.info(getLogTag(),
					"serverInfo different,reset currentReconnectTime is "
							+ currentReconnectTime);
		}
		String address = server.getHost();
		int port = server.getPort();
		Logger.info("CommunicationManager", "connect to address=" + address
				+ " port=" + port);
		connectTo(address, port);
		return true;
	}

	/**
	 * Retries the current server while its budget lasts, then moves on.
	 */
	public void retryConnect() {
		Logger.info(getLogTag(), "check currentReconnectTime is "
				+ currentReconnectTime);
		if (currentReconnectTime > 0)
			connectToServer(currentServer);
		else
			connectNextServer();
	}

	/**
	 * Asks for an empty page list for the frame, quietly and with no replies expected. It is
	 * skipped only when frameId is -1 and no pages are recorded.
	 */
	public void requestPageList(int frameId) {
		if (frameId != -1 || pageRequests.size() > 0) {
			StringBuffer pageText = new StringBuffer();
			RequestFormatter.writeFrameHeader(pageText, frameId);
			pageText.append("pageList=").append("\r\n");
			pageText.append("reqPage=").append("\r\n");
			pageText.append("reqPageCount=").append("\r\n");
			enqueueRequest(frameId, 65536, pageText.toString(), null, 0, 0, 4,
					0xff00, true, 0);
		}
	}

	/**
	 * Every status is stored in the low byte first. For failures (5) and timeouts (3), the same
	 * server is retried only after an earlier successful connection has set the reconnect flag;
	 * otherwise the next server is tried.
	 */
	@Override
	public void onStatusChanged(int sessionId, int status) {
		setStatusCode(status);
		switch (status) {
		case 7:
			connectToServer = false;
			setConnectionState(STATUS_DISCONNECTED_STATE);
			Logger.info(getLogTag(), "sessionStatusChanged() Connect Closed!");
			break;

		case 2:
			setConnectionState(STATUS_DISCONNECTED_STATE);
			break;

		case 10:
			closeSession();
			Logger
					.info(getLogTag(),
							"sessionStatusChanged() SESSION_STATUS_RECEIVE_ERROR ");
			notifyStatusChange(6);
			break;

		case 8:
			Logger.info(getLogTag(),
					"sessionStatusChanged() SESSION_STATUS_RECONNECT ");
			break;

		case 12:
			Logger.info(getLogTag(), "sessionStatusChanged() OnReceive (sessionid "+ sessionId);
			break;
		case 5:
			Logger.info(getLogTag(),
					"sessionStatusChanged() Connect Failed!");
			closeSession();
			setConnectionState(STATUS_DISCONNECTED_STATE);
			if (isReconnecting())
				retryConnect();
			else
				connectNextServer();
			break;

		case 3:
			Logger.info(getLogTag(),
					"sessionStatusChanged() Connect Timeout!");
			closeSession();
			setConnectionState(STATUS_DISCONNECTED_STATE);
			if (isReconnecting())
				retryConnect();
			else
				connectNextServer();
			break;

		case 4:
			Logger.info(getLogTag(),
					"sessionStatusChanged() Connected! attampt to connect count "
							+ getAttemptCount());
			// Marks later failures as reconnects, so the same server is retried before failover.
			setReconnectFlag(true);
			currentReconnectTime = 5;
			Logger.info(getLogTag(),
					"connected and ready,reset currentReconnectTime is "
							+ currentReconnectTime);
			setConnectionState(STATUS_CONNECTED_STATE);
			setConnectToServer(true);
			notifyStatusChange(5);
			// Anything queued while connecting is sent now.
			sendNextRequest();
			break;

		case 11:
			Logger.info(getLogTag(), "Sent");
			sendNextRequest();
			break;

		case 9:
			Logger.info(getLogTag(), "sessionStatusChanged() Send Failed!");
			closeSession();
			notifyStatusChange(7);
			break;
		default:
			break;
		}
	}

	public void setConnectToServer(boolean connectToServer) {
		Logger.info(getLogTag(), "=========>setConnectToServer "
				+ connectToServer);
		this.connectToServer = connectToServer;

	}

	/**
	 * The first key creates the stream cipher, and later keys rekey it.
	 */
	public void setCipherKey(byte[] cipherKey) {
		if (streamCipher == null)
			streamCipher = new DesCipher(cipherKey);
		else
			streamCipher.setKey(cipherKey);
	}

	public void clearPageRequests() {
		pageRequests.clear();
		currentFrameId = -1;
	}

	/**
	 * Same text as requestPageList but sent with package type 1.
	 */
	public void requestPageDetails(int frameId) {
		if (frameId != -1 || pageRequests.size() > 0) {
			StringBuffer pageText = new StringBuffer();
			RequestFormatter.writeFrameHeader(pageText, frameId);
			pageText.append("pageList=").append("\r\n");
			pageText.append("reqPage=").append("\r\n");
			pageText.append("reqPageCount=").append("\r\n");
			enqueueRequest(frameId, 1, pageText.toString(), null, 0, 0, 4, 0xff00, true, 0);
		}
	}

	public void resendCurrentPage() {
		requestPageList(currentFrameId);
	}

	/**
	 * Clears both queues, so requests made before the loss are not replayed.
	 */
	public void handleNetworkDisconnect(int networkType) {
		connectToServer = false;
		disconnect();
		notifyStatusChange(1);
	}

	/**
	 * Picks the first entry with the largest data length, so ties keep the oldest; the entries
	 * this class queues all carry length 4. With at least one entry, the one at the chosen index
	 * (0 by default) is removed even if it is null.
	 */
	public void sendNextRequest() {
		Logger.info(getLogTag(),
				"queryRequestAndSend() before synchronized (m_Array_Request)");
		PageInfo pageToSend = null;
		synchronized (requestQueue) {
			int count = requestQueue.size();
			Logger.info(getLogTag(), "count:" + count);
			Logger.info(getLogTag(), "m_bConnectToServer:" + connectToServer);
			if (!connectToServer || count == 0) {
				Logger.info(getLogTag(),
						"queryRequestAndSend Fail!!! reason: m_bConnectToServer is false or count ==0");
				return;
			} else {
				int index = 0;
				for (int i = 0; i < count; i++) {
					PageInfo pInfo = (PageInfo) requestQueue.elementAt(i);
					if (pInfo != null) {
						if (pageToSend == null) {
							pageToSend = pInfo;
							index = i;
						} else if (pInfo.getDataLength() > pageToSend
								.getDataLength()) {
							pageToSend = pInfo;
							index = i;
						}
					}
				}

				if (index >= 0 && index < count) {
					Logger.info(getLogTag(), "nIndex:" + index);
					requestQueue.removeElementAt(index);
				}
				Logger
						.info(getLogTag(),
								"queryRequestAndSend() after synchronized (m_Array_Request)");
			}
		}
		if (pageToSend == null) {
			Logger.info(getLogTag(),
					"queryRequestAndSend Fail!!! reason: pSendReq == null");
			return;
		} else {
			sendRequest(pageToSend);
		}
	}

	/**
	 * If already connected on the same known network type, nothing changes. Otherwise the
	 * connection is dropped, and a changed type also refreshes server groups and forgets the
	 * current server (status 9, else 2) before reconnecting. While connecting, only the stored
	 * type is updated.
	 */
	public void onNetworkAvailable(int networkType) {
		String state = "unknown";
		int connectionState = getConnectionState();
		switch (connectionState) {
		case STATUS_CONNECTED_STATE:
			state = "connected";
			if (this.networkType != 0 && networkType == this.networkType) {
				break;
			}
			connectToServer = false;
			disconnect();
			// network changed: fall through and reconnect
		case STATUS_DISCONNECTED_STATE:
			if (this.networkType != 0 && networkType != this.networkType) {
				serverSelector.refreshGroups();
				currentServer = null;
				notifyStatusChange(9);
			} else {
				notifyStatusChange(2);
			}
			this.networkType = networkType;
			if (currentServer != null) {
				Logger.info(getLogTag(), "onNetworkConnected do reconnect");
				retryConnect();
			} else {
				Logger.info(getLogTag(), "onNetworkConnected do connectNext");
				connectNextServer();
			}
			state = "disconnect";
			break;
		case STATUS_CONNECTING_STATE:
			state = "connecting";
			break;
		}
		this.networkType = networkType;
		Logger.debug(getLogTag(), "onNetworkConnected isConnected = " + state);
	}

	/**
	 * A null pick means the selector has no server left, reported as status 4. Otherwise the
	 * server is removed from the selector once the connect starts.
	 */
	public void connectNextServer() {
		ServerAddress server = serverSelector.pickDefaultServer();
		if (server == null) {
			Logger.info(getLogTag(), "all serverInfo has tried!");
			notifyStatusChange(4);
		} else if (connectToServer(server))
			serverSelector.removeServer(server);
	}

	public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	/**
	 * Unlike resetAndConnect, this closes the current session before picking a server.
	 */
	public void resetConnection() {
		serverSelector.refreshGroups();
		closeSession();
		notifyStatusChange(8);
		connectNextServer();
	}

	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}

	public boolean isConnectToServer() {
		return connectToServer;
	}

	public void disconnect() {
		clearQueues();
		closeSession();
	}

	public String getLogTag() {
		return "CommunicationManager";
	}

	public int getSequenceId() {
		return sequenceId;
	}

	public String getSessionAddress() {
		return session != null ? session.getName() : null;
	}

	public int getSessionPort() {
		return session != null ? session.getPort() : 0;
	}

	/**
	 * Returns the masked value, for example 0x300, and not a shifted one.
	 */
	public int getConnectionState() {
		return stateFlags & STATUS_CONNECTION_STATE_MASK;
	}

	/**
	 * For example, stateFlags 0x204307 gives 0x4000 >> 12 = 4.
	 */
	public int getAttemptCount() {
		return (stateFlags & STATUS_ATTEMPTS_MASK) >> STATUS_ATTEMPTS_SHIFT;
	}

	/**
	 * True only after a successful connection, because only the connected callback writes
	 * 0x100000.
	 */
	public boolean isReconnecting() {
		return (stateFlags & STATUS_RECONNECT_FLAG_MASK) == STATUS_RECONNECT_ATTEMPT;
	}
}
