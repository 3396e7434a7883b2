package unnamed;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates the zlib-compressed payload of a packed page.
 */
public final class Decoder {

	/**
	 * Inflates srcLength bytes of src from srcOffset into the first dstLength bytes of dst and
	 * returns the number of bytes written, or -1 when the data is not a zlib stream.
	 */
	public static int decode(byte[] src, int srcOffset, int srcLength, byte[] dst, int dstLength) {
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(src, srcOffset, srcLength);
			int count = 0;
			while (count < dstLength && !inflater.finished()) {
				int n = inflater.inflate(dst, count, dstLength - count);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				count += n;
			}
			return count;
		} catch (DataFormatException e) {
			return -1;
		} finally {
			inflater.end();
		}
	}
}
