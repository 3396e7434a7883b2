/*
 * Turns one received data segment into a Frame. parseSegment checks the bounds, then
 * decryptSegment decrypts with the shared DES cipher when the top flag bits ask for it. The low
 * four flag bits then pick a parser: page data, a new DES key, raw data, upgrade config or stream
 * data. A key segment installs its key through setKey, so later encrypted segments depend on an
 * earlier key segment. Unknown types and parser failures still yield an EmptyPackage carrying the
 * header, while a bounds or decryption failure yields null.
 */
package unnamed;

public final class DataProcessor {

	/**
	 * Shared DES cipher; it stays null until the first key arrives, and while it is null encrypted
	 * segments yield null.
	 */
	private static DesCipher cipher;

	public static Frame parseSegment(byte[] pack, int off, int len, PackageHeader head) {
		Frame frame = null;
		// (off | len) is negative when either value is negative, and the length test is written as
		// a subtraction so off + len cannot overflow. Example: pack length 10, off 4, len 7 fails
		// because 7 > 6.
		if (((off | len) < 0) || (len > pack.length - off)) {
			Logger.info("ReceiveDataProcess", "param's check is false when processDataSegment");
			return frame;
		}
		byte[] data = decryptSegment(pack, off, len, head);
		if (data != null) {
			// A decrypted segment is a fresh array holding only the payload, so the offsets
			// restart at 0; identity tells whether decryption took place.
			if (data != pack) {
				off = 0;
				len = data.length;
			}

			// Types 0, 1 and 3 are page data; any value not listed, such as 2 or 5, leaves frame
			// null, so it becomes an EmptyPackage.
			switch (head.getFlags() & 0xF) {
				case 0:
				case 1:
				case 3:
					frame = parsePage(data, off, len, head, true);
					break;

				case 4:
					frame = parseDesKey(data, off, len);
					break;
				case 6:
					frame = parseRawData(data, off, len);
					// The header is stamped with a code for this segment type: 8890 here and 8889
					// for upgrade config.
					head.setCode(8890);

					break;
				case 7:
					frame = parseUpgradeConfig(data, off, len, head);
					head.setCode(8889);

					break;
				case 9:
					frame = parseStreamData(data, off, len);
			}

			if (frame == null)
				frame = new EmptyPackage();
			frame.setHeader(head);
		}

		return frame;
	}

	/**
	 * Type 0 needs at least six bytes, which are read as text: a "tb" prefix makes a TableResponse
	 * and "cv" a CvPageData, ignoring case. dynamicData is set only for new-version packets whose
	 * header id is not -1. Types 1 and 3 build InfoRecord and ControlPackage, and stuffData then
	 * fills the frame from the bytes.
	 */
	public static Frame parsePage(byte[] page, int off, int len, PackageHeader head, boolean isNewVersion) {
		Frame frame = null;
		int type = head.getFlags() & 0xF;
		switch (type) {
			case 0:
				if (len < 6) {
					return frame;
				}
				try {
					boolean dynamicData = isNewVersion && (head.getId() != -1);
					byte[] magic = new byte[6];

					System.arraycopy(page, off, magic, 0, 6);
					String varType = new String(magic).toLowerCase();
					if (varType.startsWith("tb"))
						frame = new TableResponse(dynamicData);
					else if (varType.startsWith("cv"))
						frame = new CvPageData(dynamicData);
					else
						frame = null;
				} catch (Exception e) {
					Logger.info("ReceiveDataProcess", "processPageData exception");
					return frame;
				}
				break;
			case 1:
				frame = new InfoRecord(MobileDataProcessor.unitIndex(type));
				break;

			case 3:
				frame = new ControlPackage();
				break;
			default:
				frame = null;
		}
		MobileDataProcessor.stuffData(page, off, len, frame);
		return frame;
	}

	/**
	 * Creates the cipher for the first key, then rekeys that same instance on later calls.
	 */
	public static void setKey(byte[] key) {
		if (cipher == null)
			cipher = new DesCipher(key);
		else
			cipher.setKey(key);
	}

	/**
	 * Uses only the first 16 bytes and needs all 16; a shorter payload returns null, which
	 * parseSegment turns into an EmptyPackage. The key is installed before the ParsedData is
	 * returned.
	 */
	private static ParsedData parseDesKey(byte[] pack, int off, int len) {
		len = Math.min(16, len);
		if (len < 16) {
			Logger.info("ReceiveDataProcess", "des key length is too small");
			return null;
		}
		byte[] keys = new byte[len];
		System.arraycopy(pack, off, keys, 0, keys.length);
		setKey(keys);
		return new ParsedData(1, keys);
	}

	private static ParsedData parseRawData(byte[] pack, int off, int len) {
		byte[] data = new byte[len];
		System.arraycopy(pack, off, data, 0, len);
		return new ParsedData(3, data);
	}

	/**
	 * Only the value 0x10000000 in the top four flag bits leads to decryption. It copies exactly
	 * getDataLength bytes and decrypts them in place, and any other value returns the input array
	 * unchanged.
	 */
	private static byte[] decryptSegment(byte[] message, int pos, int size, PackageHeader head) {
		switch (head.getFlags() & 0xF0000000) {
			// DES-encrypted segment
			case 0x10000000:
				if (size < head.getDataLength()) {
					Logger.info("ReceiveDataProcess", "length < head.getDataLength() when CRYPT_DES");
					return null;
				}
				if (cipher == null)
					return null;
				byte[] ret = new byte[head.getDataLength()];
				System.arraycopy(message, pos, ret, 0, ret.length);
				cipher.crypt(ret, ret.length, false);
				message = ret;
		}
		return message;
	}

	private static ParsedData parseStreamData(byte[] pack, int off, int len) {
		byte[] data = new byte[len];
		System.arraycopy(pack, off, data, 0, len);
		return new ParsedData(4, data);
	}

	/**
	 * Copies exactly getDataLength bytes and ignores anything after them; a segment shorter than
	 * that returns null.
	 */
	private static ParsedData parseUpgradeConfig(byte[] pack, int off, int len, PackageHeader head) {
		if (len < head.getDataLength()) {
			Logger.info("ReceiveDataProcess", "length < head.getDataLength() when UPGRADE_CONFIG");
			return null;
		}
		byte[] data = new byte[head.getDataLength()];
		System.arraycopy(pack, off, data, 0, head.getDataLength());

		return new ParsedData(2, data);
	}
}
