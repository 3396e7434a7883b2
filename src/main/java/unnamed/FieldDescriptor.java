/*
 * Reads one 4-byte column descriptor: an unsigned short id, a type byte and a flags byte; with
 * fewer than 4 bytes left, nothing is read.
 */
package unnamed;

import java.io.IOException;

class FieldDescriptor {
	int columnId;
	int columnType;
	private int columnFlags;

	final void readFrom(BinaryDataInput in) throws IOException {
		if (in != null && in.available() >= 4) {
			columnId = in.readUnsignedShort();
			columnType = in.readUnsignedByte();
			columnFlags = in.readUnsignedByte();
		}
	}
}
