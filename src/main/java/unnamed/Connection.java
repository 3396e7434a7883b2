package unnamed;

/**
 * The live connection to the quote server: its address and port.
 */
public class Connection implements SessionInfo {
	final String address;
	final int port;

	Connection(String address, int port) {
		this.address = address;
		this.port = port;
	}
}
