package unnamed;

/**
 * Shared state of the data side: whether the quote server connection is up.
 */
public class DataCenter {
	private boolean connected;

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
