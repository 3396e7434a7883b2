package unnamed;

/**
 * A message that CommunicationHub.dispatch hands to the PacketDispatcher or a receiver.
 */
public interface Packet {
}
