/*
 * Keeps one server entry exactly as it was constructed. There are no setters, and only host, port
 * and network type can be read back.
 */
package unnamed;

/**
 * One server of address.xml.
 */
public class ServerAddress {
	private String name;
	private String host;
	private int port;
	/**
	 * A port for HTTP, kept apart from the port that getPort returns.
	 */
	private int httpPort;
	private boolean enabled;
	private boolean visible;
	private boolean vip;
	private int net;

	public ServerAddress(String name, String host, int port, int httpPort, boolean enabled,
			boolean visible, boolean vip, int net) {
		this.name = name;
		this.host = host;
		this.port = port;
		this.httpPort = httpPort;
		this.enabled = enabled;
		this.visible = visible;
		this.vip = vip;
		this.net = net;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public int getNet() {
		return net;
	}
}
