package unnamed;

public interface ManagerConfig {

	public Session createSession();

	public boolean needsEncryption(int packageId, int bodyLength);

	public byte[] getRsaKey();

	public byte[] getStoredKey();

	public ServerManager getServerSelector();

	public int getNetworkType();
}
