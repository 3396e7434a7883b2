/*
 * Base for a connection session: subclasses supply connect, disconnect and onData, while this
 * class holds the receiver for incoming data, the listener told of status changes, and a 30-second
 * connection timeout run on a Timer that each session owns.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public abstract class Session {
	protected SessionListener listener;
	protected DataReceiver receiver;
	protected int lastStatus = 0;
	protected TimerTask timeoutTask;

	protected byte[] readBuffer;

	protected int index;

	private String name;

	private int sessionId = 0;

	private int port;
	private int retries = 0;

	public int status = 7;

	protected  Timer timer = new Timer();

	public String getName( ) {
		return this.name;
	}

	public abstract void connect( );

	public abstract void disconnect( );

	public abstract void onData(byte[] data);

	public void setPort(int port) {
		this.port = port;
	}

	public void setReceiver(DataReceiver receiver) {
		this.receiver = receiver;
	}

	public void setListener(SessionListener listener) {
		this.listener = listener;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPort() {
		return this.port;
	}

	/**
	 * The listener hears the new status before the field changes, so getStatus called inside the
	 * callback still returns the old value.
	 */
	public void setStatus(int status) {
		if (listener != null) {
			listener.onStatusChanged(getSessionId(), status);
		}
		this.status = status;
	}

	public int getStatus( ) {
		return this.status;
	}

	public void startTimeout( ) {
		this.timeoutTask = new TimeoutTask(this);

		this.timer.schedule(this.timeoutTask, 30000L);
	}

	/**
	 * Does nothing when no timeout is pending; cancelling before the task runs keeps the listener
	 * from hearing of a timeout.
	 */
	public void cancelTimeout( ) {
		if (this.timeoutTask != null) {
			this.timeoutTask.cancel();
			this.timeoutTask = null;
		}
	}

	public int getSessionId( ) {
		return this.sessionId;
	}
}
