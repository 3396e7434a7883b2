/*
 * Receiver of incoming data: CommunicationManager.receive passes its buffer, offset, length and
 * flags to these four parameters in that order.
 */
package unnamed;

/**
 * 回调数据Listener
 *
 */
public interface DataListener {
    public void onDataReceived(byte buf[], int len, int instanceId, int offset);
}
