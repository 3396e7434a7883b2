package unnamed;

/**
 * Told about connection status changes as CommunicationManager notifies them: 1 network lost,
 * 2 network back, 3 reconnecting, 4 all servers tried, 5 connected, 6 receive failed, 7 send
 * failed, 8 connecting, 9 network switched.
 */
public interface ConnectionStatusListener {
	public void onStatusChanged(int status);
}
