package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

/**
 * Writes Java data types to an OutputStream in little-endian byte order and
 * keeps count of the number of bytes written since creation.
 */
public class CountingDataOutput extends OutputStream implements DataOutput {

	private OutputStream out;

	private int count;

	/**
	 * Constructs a new stream on the OutputStream {@code out}.
	 * 
	 * @param out
	 *                the OutputStream to write primitives to.
	 */
	public CountingDataOutput(OutputStream out) {
		this.out = out;
	}

	/**
	 * Returns the number of bytes written so far
	 * 
	 * @return The number of bytes written to the stream
	 */
	public final int getBytesWritten() {
		// clamp the count once it has overflowed
		if (count < 0) {
			count = Integer.MAX_VALUE;
		}

		return count;
	}

	/**
	 * Returns the number of bytes required for Modified UTF-8 encoding of the
	 * specified string, {@code str}.
	 * 
	 * @param str
	 *                the string to calculate the modified UTF-8 encoding
	 *                length of.
	 * @return the number of bytes required to modified UTF-8 encode this
	 *         string.
	 */
	long utfLength(String str) {
		int utfCount = 0, length = str.length();
		for (int i = 0; i < length; i++) {
			char charAt = str.charAt(i);
			if (charAt > 0 && charAt <= 127) {
				utfCount++;
			} else if (charAt <= 2047) {
				utfCount += 2;
			} else {
				utfCount += 3;
			}
		}
		return utfCount;
	}

	void writeUtfBytes(String str, long count) throws IOException {
		boolean single = true;
		if (count > 8192) {
			count = 8192;
			single = false;
		}
		byte[] buffer = new byte[(int) count];
		int offset = 0;
		int length = str.length();
		int offsetWithExtraSpace = length;
		for (int i = 0; i < length;) {
			if (!single) {
				offsetWithExtraSpace = i
						+ (buffer.length - offset) / 3;
				if (offsetWithExtraSpace > length) {
					offsetWithExtraSpace = length;
				}
			}
			for (; i < offsetWithExtraSpace; i++) {
				int charAt = str.charAt(i);
				if (charAt > 0 && charAt <= 127) {
					buffer[offset++] = (byte) charAt;
				} else if (charAt <= 2047) {
					buffer[offset++] = (byte) (0x80 | (0x3f & charAt));
					buffer[offset++] = (byte) (0xc0 | (0x1f & (charAt >> 6)));
				} else {
					buffer[offset++] = (byte) (0x80 | (0x3f & charAt));
					buffer[offset++] = (byte) (0x80 | (0x3f & (charAt >> 6)));
					buffer[offset++] = (byte) (0xe0 | (0x0f & (charAt >> 12)));
				}
			}
			if (single || offset > buffer.length - 300) {
				write(buffer, 0, offset);
				if (single) {
					return;
				}
				offset = 0;
			}
		}
		if (offset > 0) {
			write(buffer, 0, offset);
		}
	}

	/**
	 * Closes this stream. This implementation closes the target stream.
	 */
	@Override
	public void close() throws IOException {
		try {
			flush();
		} catch (IOException ignored) {
		}
		out.close();
	}

	/**
	 * Flushes this stream to ensure all pending data is sent out to the target
	 * stream. This implementation then also flushes the target stream.
	 */
	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		count++;
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		}
		write(buffer, 0, buffer.length);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		}
		out.write(buffer, offset, length);
		count += length;
	}

	public final void writeBoolean(boolean val) throws IOException {
		out.write(val ? 1 : 0);
		count++;
	}

	public final void writeByte(int val) throws IOException {
		out.write(val);
		count++;
	}

	public final void writeBytes(String str) throws IOException {
		int length = str.length();
		if (length == 0) {
			return;
		}
		byte[] buffer = new byte[length];
		for (int i = 0; i < str.length(); i++) {
			buffer[i] = (byte) str.charAt(i);
		}
		out.write(buffer);
		count += buffer.length;
	}

	public final void writeChar(int val) throws IOException {
		out.write(val);
		out.write(val >> 8);
		count += 2;
	}

	public final void writeChars(String str) throws IOException {
		byte[] buffer = new byte[str.length() * 2];
		for (int i = 0; i < str.length(); i++) {
			int index;
			if (i == 0) {
				index = i;
			} else {
				index = i * 2;
			}
			buffer[index] = (byte) str.charAt(i);
			index += 1;
			buffer[index] = (byte) (str.charAt(i) >> 8);
		}
		out.write(buffer);
		count += buffer.length;
	}

	public final void writeDouble(double val) throws IOException {
		writeLong(Double.doubleToLongBits(val));
	}

	public final void writeFloat(float val) throws IOException {
		writeInt(Float.floatToIntBits(val));
	}

	public final void writeInt(int val) throws IOException {
		out.write(val);
		out.write(val >> 8);
		out.write(val >> 16);
		out.write(val >> 24);
		count += 4;
	}

	public final void writeLong(long val) throws IOException {
		writeInt((int) val);
		writeInt((int) (val >> 32));
	}

	public final void writeShort(int val) throws IOException {
		writeChar(val);
	}

	public final void writeUTF(String str) throws IOException {
		int length = str.length();
		if (length > 2730) {
			// string is greater than 2730 characters, so we must compute
			// the actual length to ensure it fits within 65535 bytes.
			long utfCount;
			if (length > 65535 || (utfCount = utfLength(str)) > 65535) {
				throw new UTFDataFormatException();
			}
			writeShort((int) utfCount);
			writeUtfBytes(str, utfCount);
			return;
		}
		// string is at most 2730 characters, so its modified utf8 length is
		// guaranteed to be <= 65535.
		byte[] utfBytes = new byte[length * 3];
		int count = 0;
		for (int i = 0; i < length; i++) {
			char charAt = str.charAt(i);
			if (charAt > 0 && charAt <= 127) {
				utfBytes[count++] = (byte) charAt;
			} else if (charAt <= 2047) {
				utfBytes[count++] = (byte) (0x80 | (0x3f & charAt));
				utfBytes[count++] = (byte) (0xc0 | (0x1f & (charAt >> 6)));
			} else {
				utfBytes[count++] = (byte) (0x80 | (0x3f & charAt));
				utfBytes[count++] = (byte) (0x80 | (0x3f & (charAt >> 6)));
				utfBytes[count++] = (byte) (0xe0 | (0x0f & (charAt >> 12)));
			}
		}
		writeShort(count);
		write(utfBytes, 0, count);
	}
}
