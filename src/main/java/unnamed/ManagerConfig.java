/*
 * Supplies CommunicationManager with sessions, keys, the server selector and the encryption
 * decision. It is read in initialize and on each connect and send.
 */
package unnamed;

public interface ManagerConfig {

	public Session createSession();

	/**
	 * Asked for every outgoing packet, with the page id and body length from its parsed header.
	 */
	public boolean needsEncryption(int pageId, int bodyLength);

	/**
	 * Used only if at least 258 bytes long; bytes 194–257 become the modulus.
	 */
	public byte[] getRsaKey();

	public byte[] getStoredKey();

	public ServerManager getServerSelector();

	public int getNetworkType();
}
