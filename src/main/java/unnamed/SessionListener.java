package unnamed;

/**
 * Told by a Session about its status: 3 connect timeout, 4 connected, 5 connect failed,
 * 7 closed, 9 send failed, 10 receive failed, 11 sent, 12 received.
 */
public interface SessionListener {
	public void onStatusChanged(int sessionId, int status);
}
