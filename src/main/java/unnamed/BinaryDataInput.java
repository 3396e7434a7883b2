package unnamed;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

/**
 * Reads Java data types from an InputStream in little-endian byte order, the counterpart of
 * CountingDataOutput.
 */
public class BinaryDataInput extends FilterInputStream {

	public BinaryDataInput(InputStream in) {
		super(in);
	}

	public final void readFully(byte[] buffer) throws IOException {
		int offset = 0;
		while (offset < buffer.length) {
			int count = in.read(buffer, offset, buffer.length - offset);
			if (count < 0) {
				throw new EOFException();
			}
			offset += count;
		}
	}

	public final byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	public final int readUnsignedByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	public final short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	public final int readUnsignedShort() throws IOException {
		int b1 = readUnsignedByte();
		int b2 = readUnsignedByte();
		return b1 | (b2 << 8);
	}

	public final int readInt() throws IOException {
		return readUnsignedShort() | (readUnsignedShort() << 16);
	}

	/**
	 * Reads the 8 bytes of a long as they are, the low int first.
	 */
	public final long readRawLong() throws IOException {
		long low = readInt() & 0xFFFFFFFFL;
		return low | ((long) readInt() << 32);
	}

	/**
	 * Reads count UTF-16LE characters.
	 */
	public final String readString(int count) throws IOException {
		char[] chars = new char[count];
		for (int i = 0; i < count; i++) {
			chars[i] = (char) readUnsignedShort();
		}
		return new String(chars);
	}

	/**
	 * Reads what CountingDataOutput.writeUTF writes: a byte count, then modified UTF-8 whose
	 * multi-byte sequences are stored last byte first.
	 */
	public final String readUTF() throws IOException {
		byte[] bytes = new byte[readUnsignedShort()];
		readFully(bytes);
		StringBuilder sb = new StringBuilder(bytes.length);
		int value = 0;
		int shift = 0;
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if (b < 0x80) {
				sb.append((char) b);
			} else if (b < 0xC0) {
				// continuation bytes come before their lead byte
				value |= (b & 0x3F) << shift;
				shift += 6;
			} else {
				int lead = b < 0xE0 ? b & 0x1F : b & 0x0F;
				if ((b < 0xE0 ? 6 : 12) != shift) {
					throw new UTFDataFormatException();
				}
				sb.append((char) (value | (lead << shift)));
				value = 0;
				shift = 0;
			}
		}
		if (shift != 0) {
			throw new UTFDataFormatException();
		}
		return sb.toString();
	}

	public final int skipBytes(int count) throws IOException {
		int skipped = 0;
		while (skipped < count) {
			long n = in.skip(count - skipped);
			if (n <= 0) {
				break;
			}
			skipped += (int) n;
		}
		return skipped;
	}
}
