package unnamed;

import java.io.IOException;

/**
 * The 24-byte little-endian header in front of every packet, both ways:
 * int flags, int package id (sequence), int id, u16 frame id, u16 page id, u16 instance id,
 * u16 text length, int body length. The body holds bodyLength bytes of data followed by
 * textLength bytes of UTF-16LE text; once encrypted (flags 0xF0000000) the text is inside the
 * bodyLength bytes.
 */
public class PackageHeader {
	public static final int HEADER_SIZE = 24;
	private static final int CRYPT_MASK = 0xF0000000;

	private int flags;
	private int sequence;
	private int id;
	private int frameId;
	private int pageId;
	private int instanceId = 0xFFFF;
	private int textLength;
	private int bodyLength;
	private int dataOffset = HEADER_SIZE;

	/**
	 * Returns null when fewer than 24 bytes are given or the body length is negative.
	 */
	public static PackageHeader parse(byte[] data, int offset, int length) {
		if (data == null || (offset | length) < 0 || length > data.length - offset
				|| length < HEADER_SIZE)
			return null;
		PackageHeader header = new PackageHeader();
		header.flags = readInt(data, offset);
		header.sequence = readInt(data, offset + 4);
		header.id = readInt(data, offset + 8);
		header.frameId = readShort(data, offset + 12);
		header.pageId = readShort(data, offset + 14);
		header.instanceId = readShort(data, offset + 16);
		header.textLength = readShort(data, offset + 18);
		header.bodyLength = readInt(data, offset + 20);
		header.dataOffset = offset + HEADER_SIZE;
		if (header.bodyLength < 0)
			return null;
		return header;
	}

	private static int readShort(byte[] data, int offset) {
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
	}

	private static int readInt(byte[] data, int offset) {
		return readShort(data, offset) | readShort(data, offset + 2) << 16;
	}

	/**
	 * Writes the header with id as its id field.
	 */
	public void writeHeader(CountingDataOutput out, int id) {
		this.id = id;
		writeHeader(out);
	}

	public void writeHeader(CountingDataOutput out) {
		try {
			out.writeInt(flags);
			out.writeInt(sequence);
			out.writeInt(id);
			out.writeShort(frameId);
			out.writeShort(pageId);
			out.writeShort(instanceId);
			out.writeShort(textLength);
			out.writeInt(bodyLength);
		} catch (IOException e) {
			Logger.info("PackageHeader", e.toString());
		}
	}

	public int getHeaderSize() {
		return HEADER_SIZE;
	}

	/**
	 * The text after the data, which is only separate while the packet is not encrypted.
	 */
	public int getTrailerLength() {
		return (flags & CRYPT_MASK) != 0 ? 0 : textLength;
	}

	/**
	 * The body bytes after the header: data and text.
	 */
	public int getDataLength() {
		return bodyLength + getTrailerLength();
	}

	/**
	 * The data bytes in front of the text.
	 */
	public int getExtraLength() {
		return bodyLength;
	}

	/**
	 * Where the body starts in the buffer this header was parsed from.
	 */
	public int getDataOffset() {
		return dataOffset;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getPackageId() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getId() {
		return id;
	}

	public int getFrameId() {
		return frameId;
	}

	public void setFrameId(int frameId) {
		this.frameId = frameId & 0xFFFF;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId & 0xFFFF;
	}

	/**
	 * Replies that carry no page of their own (raw data, upgrade) are delivered under this code
	 * as their page id.
	 */
	public void setCode(int code) {
		setPageId(code);
	}

	public int getInstanceId() {
		return instanceId;
	}

	public int getTextLength() {
		return textLength;
	}

	public void setTextLength(int textLength) {
		this.textLength = textLength;
	}

	public int getBodyLength() {
		return bodyLength;
	}

	public void setBodyLength(int bodyLength) {
		this.bodyLength = bodyLength;
	}
}
