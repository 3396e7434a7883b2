package unnamed;

/**
 * Connects again on request (Browser's "connect" url).
 */
public class NetworkManager {

	public NetworkManager(AndroidAppFrame frame) {
	}

	public void connect() {
		CommunicationHub.startServices();
	}
}
