package unnamed;

/**
 * A push sync packet: its protocol version, its type (41 is sync) and the message packets it
 * carries.
 */
public class StuffPushStruct implements Packet {
	private final int version;
	private final int type;
	private final MessagePacket[] packets;

	public StuffPushStruct(int version, int type, MessagePacket[] packets) {
		this.version = version;
		this.type = type;
		this.packets = packets;
	}

	public int getVersion() {
		return version;
	}

	public int getType() {
		return type;
	}

	public int getCount() {
		return packets != null ? packets.length : 0;
	}

	public MessagePacket getPacket(int index) {
		return packets[index];
	}
}
