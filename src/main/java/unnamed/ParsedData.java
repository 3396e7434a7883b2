package unnamed;

/**
 * A reply kept as bytes: 1 DES key, 2 upgrade configuration, 3 raw data, 4 stream data.
 */
public class ParsedData extends Frame {
	private int type;
	private byte[] data;

	public ParsedData(int type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}
}
