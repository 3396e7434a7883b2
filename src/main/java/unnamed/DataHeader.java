/*
 * Parses the 28-byte fixed header and field descriptors of CvPageData and TableResponse payloads.
 * If the magic carries major code 3, parse swaps the stream for a decompressed copy whose data is
 * in row order. After parse, sectionEnd minus the stream's available count is the number of bytes
 * consumed, which readers compare with sectionLength to find where the property section ends.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class DataHeader {
	int rowCount;
	private long timestamp;
	int interval;
	int sectionLength;
	private int colStride;
	int fieldCount;
	FieldDescriptor[] fields;
	int sectionEnd;
	private byte[] magic;

	/**
	 * Builds the int from 4 bytes, most significant first; adding 256 to a negative byte gives its
	 * unsigned value, e.g. byte -1 adds 255.
	 */
	private static final int readBigEndianInt(BinaryDataInput in) throws IOException {
		int result = 0;
		byte[] raw = new byte[4];
		in.readFully(raw);
		for (int j = 0; j < 4; j++) {
			result <<= 8;
			if (raw[j] < 0)
				result += 256;
			result += raw[j];
		}
		return result;
	}

	/**
	 * Returns "cv" plus major and minor, e.g. (3, -1) gives "cv3." and (3, 1) gives "cv3.1"; null
	 * outside major 1..9 or minor -1..9.
	 */
	private static final String curveCode(int major, int minor) {
		if (major > 9 || major < 1)
			return null;
		if (minor > 9 || minor < -1)
			return null;
		String prefix = "cv";
		if (minor <= -1) {
			return prefix + major + ".";
		}
		return prefix + major + "." + minor;
	}

	public DataHeader() {
		this.magic = new byte[6];
	}

	private BinaryDataInput unwrapPayload(BinaryDataInput in) throws IOException {
		if (in == null)
			return in;

		// Only a magic whose first four characters match the major-3 code is unwrapped.
		if (!matchesMagic(3, -1))
			return in;

		// sectionEnd holds the stream size at parse start, so this is the number of bytes already
		// read.
		int consumed = sectionEnd - in.available();
		if (consumed >= sectionLength)
			return in;

		int headerLen = sectionLength - consumed;
		byte[] headerBuf = new byte[headerLen];
		in.readFully(headerBuf);

		long expectedSize = (long) colStride * rowCount;
		int compressedLen = in.readInt();
		int rawLength = readBigEndianInt(in);
		// Rejects a negative count, a raw length beyond the colStride * rowCount grid, or a
		// rebuilt buffer that would pass Integer.MAX_VALUE.
		if (rowCount < 0 || rawLength < 0 || rawLength > expectedSize
				|| expectedSize + headerLen + 4 > Integer.MAX_VALUE)
			return in;
		int dataSize = (int) expectedSize;

		byte[] tail = new byte[in.available()];
		in.readFully(tail);
		if (compressedLen < 0 || compressedLen > tail.length)
			return in;
		byte[] inflated = new byte[rawLength + 1];

		int inflatedCount = Decoder.decode(tail, 0, compressedLen, inflated, rawLength);
		if (inflatedCount != dataSize)
			return in;

		byte[] restored = new byte[dataSize + headerLen + 4];
		System.arraycopy(headerBuf, 0, restored, 0, headerLen);

		int outPos = headerLen;
		int srcPos = 0;
		// Transposes byte-column order to row order: with colStride 3 and rowCount 2, inflated a0
		// a1 b0 b1 c0 c1 becomes a0 b0 c0 a1 b1 c1 after the header bytes.
		for (int col = 0; col < colStride; col++) {
			int writeIdx = outPos;
			for (int row = 0; row < rowCount; row++) {
				restored[writeIdx] = inflated[srcPos++];
				writeIdx += colStride;
			}
			outPos++;
		}

		try {
			in.close();
		} catch (IOException unusedClose) {
		}

		// The new stream's available count is restored.length, so sectionEnd minus it still equals
		// consumed at this point.
		sectionEnd = restored.length + consumed;
		return new BinaryDataInput(new ByteArrayInputStream(restored));
	}

	private static final String tableCode(int major, int minor) {
		if (major > 9 || major < 1)
			return null;
		if (minor > 9 || minor < -1)
			return null;
		String prefix = "tb";
		if (minor <= -1) {
			return prefix + major + ".";
		}
		return prefix + major + "." + minor;
	}

	private void readHeader(BinaryDataInput in) throws IOException {
		in.readFully(magic);
		rowCount = in.readInt();
		timestamp = in.readRawLong();
		interval = in.readInt();
		sectionLength = in.readUnsignedShort();
		colStride = in.readUnsignedShort();
		fieldCount = in.readUnsignedShort();
		if (fieldCount > 0) {
			fields = new FieldDescriptor[fieldCount];
			for (int i = 0; i < fieldCount; i++) {
				fields[i] = new FieldDescriptor();
				fields[i].readFrom(in);
			}
		}
	}

	/**
	 * Lower-cases the 6 magic bytes and picks the code builder by the "tb" or "cv" prefix. It
	 * compares the whole string when minor is 0..9, and only the first four characters when minor
	 * is -1.
	 */
	private boolean matchesMagic(int major, int minor) {
		boolean result = false;
		do {
			if (major > 9 || major < 1)
				break;
			if (minor > 9 || minor < -1)
				break;
			if (magic == null)
				break;

			String magicStr = new String(magic).toLowerCase();
			String expected = null;

			if (magicStr.startsWith("tb")) {
				expected = tableCode(major, minor);
			} else if (magicStr.startsWith("cv")) {
				expected = curveCode(major, minor);
			}

			if (expected == null)
				break;

			if (minor >= 0) {
				result = magicStr.equals(expected);
			} else {
				result = magicStr.regionMatches(0, expected, 0, 4);
			}
		} while (false);
		return result;
	}

	/**
	 * Below 28 bytes no header is read, so the header fields stay zero and the callers' section
	 * and row checks read nothing.
	 */
	final BinaryDataInput parse(BinaryDataInput in) throws IOException {
		sectionEnd = 0;
		if (in != null) {
			sectionEnd = in.available();
		}
		if (sectionEnd < 28) {
			return in;
		}
		readHeader(in);
		in = unwrapPayload(in);
		return in;
	}
}
