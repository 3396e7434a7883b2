package unnamed;

/**
 * A receiver of push packets.
 */
public interface PushReceiver {
	void request();

	void receive(Packet packet);
}
