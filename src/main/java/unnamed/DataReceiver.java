/*
 * Accepts a slice of a received byte array, together with its protocol type, for further handling.
 */
package unnamed;

public interface DataReceiver {

	public abstract void receive(byte[] pack, int offset, int len, int protocolType);

}
