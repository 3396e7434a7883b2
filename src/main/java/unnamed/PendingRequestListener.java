/*
 * Callback that receives a request's sequence id and the number of pending requests.
 */
package unnamed;

public interface PendingRequestListener {
    public abstract void onRequestPending(int sequenceId, int pendingCount);
}
