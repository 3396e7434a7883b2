/*
 * Parses incoming protocol-1 packages, filters them by package id, and turns connection events
 * into on-screen feedback. Raw bytes from the CommunicationManager go to a SimplePackageDeliverer,
 * and parsePackage validates each header and hands the body to DataProcessor. Status changes and
 * pending-request counts become Handler messages, which StatusHandler shows as toasts and dialogs.
 * A 20-second timer runs while requests await their acknowledgements. The class also supplies key
 * bytes, network type and a server list, and keeps the last constructed object as a static
 * instance until release().
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public class ConnectionManager implements DataListener, ConnectionStatusListener, PendingRequestListener, ManagerConfig {
	CommunicationManager connection;
	private PackageDeliverer dataProcessor;
	Activity activity;
	protected int protocol;
	protected int mode;
	MessageDialog messageDialog;
	ProgressDialog progressDialog;
	AlertDialog retryDialog;
	AlertDialog timeoutDialog;
	/**
	 * Set by the constructor, so the most recently built manager wins; release() clears it.
	 */
	private static ConnectionManager instance;
	/**
	 * Set by onRequestPending and counted down by onPacketAcked for each matching acknowledged
	 * package.
	 */
	private int pendingPackageId;
	private int pendingCount;
	private RequestTimeoutTask timeoutTask;
	private Timer timer;
	private Context context;
	/**
	 * Created with the constructing thread's Looper, so message codes 1 to 8 run on that thread in
	 * StatusHandler.
	 */
	Handler handler = new StatusHandler(this);
	/**
	 * Starts at -1 so the first real status always passes the repeat check in onStatusChanged.
	 */
	private int lastStatus = -1;

	public ConnectionManager(Context context, CommunicationManager connection) {
		instance = this;
		mode = 0;
		this.context = context;
		this.protocol = 1;
		this.connection = connection;
		dataProcessor = new SimplePackageDeliverer(this);
		dataProcessor.start();
		connection.addDataListener(this);
		timer = new Timer();
	}

	/**
	 * Type 1 installs the payload as the connection's cipher key, and type 3 is routed through
	 * onRawData; anything else, including non-ParsedData frames, is ignored.
	 */
	private void dispatchResponse(Frame response) {
		if(response instanceof ParsedData) {
			ParsedData pd = (ParsedData) response;
			switch (pd.getType()) {
				case 1:
					connection.setCipherKey(pd.getData());
					break;
				case 3:
					onRawData(pd.getData(), 1, response.getLength());
					break;
				default:
					break;
			}
		}
	}

	private void processBytes(byte[] data, int length) {
	}

	private boolean isAuthFrame(int fid) {
		return (fid == 2001);
	}

	/**
	 * A package passes if its id equals the connection's current sequence id or is one of the
	 * sentinel ids -1, 0x7fffffff and -4. Frame 2001 also passes. Otherwise the mismatch is logged
	 * and the connection's pending-request table decides. Example: sequence id 12, package 9,
	 * frame 100 is logged and accepted only if hasPendingRequest(9, 100) is true.
	 */
	private boolean isDataValid(int packageId, int frameId) {
		boolean result = (connection.getSequenceId() == packageId 
				|| packageId == -1
				|| packageId == (0x7fffffff)
				|| packageId == -4);
		if(!result) {
			if(isAuthFrame(frameId)) {
				result = true;
			}
		}
		if(!result) {
			Logger.log("checkDataValidity", "m_lid=" + connection.getSequenceId() 
					+ " packageId=" + packageId
					+ " frameId=" + frameId);
			result = connection.hasPendingRequest(packageId, frameId);
		}
		return result;
	}

	/**
	 * Returns null unless the bounds, header sizes and id check all pass; only protocol 1 produces
	 * frames.
	 */
	public Frame parsePackage(byte[] data, int position, int length, int profile) 
	{
		Frame response = null;
		if (data != null) 
		{
			int segmentLength = data.length - position;
			// OR-ing two ints is non-negative only when both are, so this one test rejects a
			// negative position or length. Example: data.length 20 and position 4 give 16 bytes,
			// so length 16 passes and 17 fails.
			if ((position | length) >= 0 && length <= segmentLength) 
			{
				if (protocol == 1) 
				{
					PackageHeader header = PackageHeader.parse(data, position, length);
					if (header != null) 
					{
						// The whole package must fit inside length; for example, header 20, body
						// 100 and trailer 4 need length of at least 124, so a truncated buffer
						// yields null.
						if (header.getHeaderSize() >= PackageHeader.HEADER_SIZE
								&& header.getHeaderSize() + header.getBodyLength() + header.getTrailerLength() <= length) 
						{
							Logger.log("AM_Speed", "_dataReceived Frameid="+header.getFrameId() +",Pageid="+header.getPageId()+",Recv="+length+"instanceid="+ header.getInstanceId());
							response = null;
							if(!isDataValid(header.getPackageId(), header.getFrameId()) ) 
							{
							   Logger.log(getLogTag(), "check false");
							}
							else 
							{
								if (header.getInstanceId() == 8888) 
								{
									// Instance id 8888 forces flag bits 0x2 and 0x8 on before the
									// segment is parsed.
									header.setFlags(header.getFlags() | 0xa);
								}
								// The body offset uses the fixed HEADER_SIZE, not the header's
								// reported size.
								response = DataProcessor.parseSegment(data, position + PackageHeader.HEADER_SIZE, length - PackageHeader.HEADER_SIZE, header);
								RuntimeDataManager.getInstance().dispatchFrame(header.getPackageId());
								// The acknowledgement is counted before dispatch, so a cipher-key
								// frame also settles pending requests.
								onPacketAcked(header);
								dispatchResponse(response);
							}
						}
					}
				} 
				else if (protocol == 2) 
				{
				}
			}
		}
		return response;
	}

	/**
	 * Strips one leading slash, then tries the app's private files and falls back to assets when
	 * the file is missing or the name is rejected. It returns null with no context or on any other
	 * failure, and the caller must close the stream.
	 */
	public InputStream openResource(String key) {
		InputStream stream = null;
		if (key.startsWith("/")) {
			key = key.substring(1);
		}
		if (context != null) {
			try {
				stream = this.context.openFileInput(key);
			} catch (FileNotFoundException e) {
				try {
					stream = this.context.getAssets().open(key);
				} catch (IOException e1) {
					stream = null;
				}
			} catch (IllegalArgumentException i) {
				try {
					stream = this.context.getAssets().open(key);
				} catch (IOException e1) {
					stream = null;
				}
			} catch (Exception e) {
				stream = null;
			}
		} else {
			return stream;
		}
		return stream;
	}

	public void registerPendingRequestListener() {
		connection.setPendingRequestListener(this);
	}

	@Override
	@SuppressWarnings("static-access")
	public void onStatusChanged(int status) {
		// Repeated reports of the same status are ignored, so dialogs are not rebuilt for
		// duplicates.
		if (status != this.lastStatus) {
			this.lastStatus = status;
			// Drops queued message-dialog requests so text from an older status cannot appear
			// after this one.
			this.handler.removeMessages(4);
			Logger.log(this.getLogTag(), "------>onStatusChange " + status);
			this.handler.obtainMessage(1).sendToTarget();
			this.handler.obtainMessage(2).sendToTarget();
			// Statuses 1, 5, 6 and 7 show toasts, 4 opens the retry dialog, and 2, 3, 8 and 9 show
			// a message dialog. Other values only dismiss the current dialogs.
			switch (status) {
				case 1 :
					MainThreadToast.makeText(this.context, "\u5f53\u524d\u624b\u673a\u7f51\u7edc\u4e0d\u53ef\u7528", 4000, 3).show();
					break;
				case 4 :
					this.handler.obtainMessage(3).sendToTarget();
					break;
				case 5 :
					MainThreadToast.makeText(this.context, "\u8fde\u63a5\u6210\u529f", 2000, 2).show();
					break;
				case 3 :
					this.showErrorMessage("\u8fde\u63a5\u65ad\u5f00\uff0c\u6b63\u5728\u91cd\u8fde...");
					break;
				case 2 :
					this.showErrorMessage("\u7f51\u8def\u53ef\u7528\uff0c\u6b63\u5728\u91cd\u8fde...");
					break;
				case 9 :
					this.showErrorMessage("\u7f51\u7edc\u5207\u6362\uff0c\u6b63\u5728\u91cd\u8fde...");
					break;
				case 6 :
					MainThreadToast.makeText(this.context, "\u6570\u636e\u63a5\u6536\u5931\u8d25", 4000, 4).show();
					break;
				case 7 :
					MainThreadToast.makeText(this.context, "\u6570\u636e\u53d1\u9001\u5931\u8d25", 4000, 4).show();
					break;
				case 8 :
					this.showErrorMessage("\u6b63\u5728\u8fde\u63a5\u670d\u52a1\u5668...");
					break;
				default :
					break;
			}
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only type 2 reaches processBytes.
	 */
	public void onRawData(byte[] data, int type, int length) {
		switch (type) {
			case 2 :
				this.processBytes(data, length);
				break;
			default :
				break;
		}
	}

	@Override
	public boolean needsEncryption(int pageId, int bodyLength) {
		// Decided from the page id alone; bodyLength is not consulted.
		return CommunicationHub.isEncryptedPage(pageId);
	}

	public void registerConnectionStatusListener() {
		connection.addStatusListener(this);
	}

	/**
	 * Sizes the buffer from available() and fills it with one read. It returns null when the
	 * resource is missing, reports zero bytes, or throws, and the stream is closed in every case.
	 */
	public byte[] readAssetBytes(String name) {
		byte[] data = null;
		InputStream stream = this.openResource(name);
		if (stream != null) {
			try {
				int size = stream.available();
				if (size != 0) {
					byte[] buffer = new byte[size];
					stream.read(buffer);
					data = buffer;
				}
			} catch (IOException e) {
			} finally {
				try {
					stream.close();
				} catch (IOException e) {

				}

			}
		}
		return data;
	}

	/**
	 * After this call onDataReceived drops data and the timer methods do nothing, because
	 * dataProcessor and timer are null.
	 */
	public void release() {
		this.connection.disconnect();
		if (this.dataProcessor != null) {
			this.dataProcessor.stop();
			this.dataProcessor = null;
		}
		instance = null;
		this.timer.cancel();
		this.timer = null;
	}

	private void showErrorMessage(String message) {
		this.handler.obtainMessage(4, message).sendToTarget();
	}

	@Override
	public byte[] getStoredKey() {
		return this.readAssetBytes("key.dat");
	}

	@Override
	public int getNetworkType() {
		// Returns 1 for a "wifi" type name and 2 for "mobile", ignoring case; it returns 0 with no
		// active network or any other type.
		int result = 0;
		ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network != null) {
			String name = network.getTypeName();
			if (name.equalsIgnoreCase("wifi")) {
				result = 1;
			} else if (name.equalsIgnoreCase("mobile")) {
				result = 2;
			}
		}
		return result;
	}

	@Override
	public Session createSession() {
		return new ProtocolImpl();
	}

	@Override
	public byte[] getRsaKey() {
		return this.readAssetBytes("pubkey.dat");
	}

	@Override
	public ServerManager getServerSelector() {
		ServerManager serverSelector = new ServerManager();
		try {
			serverSelector.loadAddresses(this.context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return serverSelector;
	}

	public static ConnectionManager getInstance() {
		return instance;
	}

	/**
	 * Only acks for the recorded package id count. Example: after onRequestPending(42, 2), two
	 * acks for package 42 take the count 2, 1, 0, and the last one cancels the timer and posts
	 * messages 5 and 8. Acks for other ids, or after zero, are ignored.
	 */
	public synchronized void onPacketAcked(PackageHeader header) {
		if (header.getPackageId() == this.pendingPackageId && this.pendingCount > 0) {
			--this.pendingCount;
			if (this.pendingCount == 0) {
				this.cancelTimeoutTimer();
				this.handler.obtainMessage(5).sendToTarget();
				this.handler.obtainMessage(8).sendToTarget();
			}

		}
	}

	/**
	 * One-shot 20-second task; StatusHandler cancels any previous task first, so the field holds
	 * the only live one.
	 */
	final void startTimeoutTimer() {
		if (this.timer != null) {
			this.timeoutTask = new RequestTimeoutTask(this);
			timer.schedule(this.timeoutTask, 20000);
		}
	}

	final void cancelTimeoutTimer() {
		if (this.timer != null && this.timeoutTask != null) {
			this.timeoutTask.cancel();
			this.timeoutTask = null;
		}
	}

	/**
	 * Exceptions from cancel are swallowed, and the field is cleared either way so the next dialog
	 * starts fresh.
	 */
	final void dismissMessageDialog() {
		if (this.messageDialog != null) {
			try {
				this.messageDialog.cancel();
			} catch (Exception ex) {
			}
			this.messageDialog = null;
		}
	}

	final void dismissRetryDialog() {
		if (this.retryDialog != null) {
			try {
				this.retryDialog.cancel();
			} catch (Exception ex) {
			}
			this.retryDialog = null;
		}
	}

	@Override
	public void onDataReceived(byte[] data, int pos, int len, int flags) {
		if (this.dataProcessor != null) {
			this.dataProcessor.receive(data, pos, len, flags);
		}
	}

	public String getLogTag() {
		return "AMConnectionManager";
	}

	@Override
	public void onRequestPending(int pendingPackageId, int pendingCount) {
		this.pendingPackageId = pendingPackageId;
		this.pendingCount = pendingCount;
		if (pendingCount > 0) {
			this.handler.obtainMessage(6).sendToTarget();
		}
	}

}
