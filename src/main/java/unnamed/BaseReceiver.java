/*
 * Receiver base that registers with ClientRegistry when built and, on receive, deregisters by
 * requestId and then hands the Frame and itself to the listener, if one is set.
 */
package unnamed;

public abstract class BaseReceiver implements MessageChannel {
    private ResultCallback listener;
    private int state = 1;
    protected int requestId;

    public BaseReceiver() {
        try {
            // On CapacityException the trace is printed and requestId stays 0.
            this.requestId = ClientRegistry.register(this);
        } catch (CapacityException e) {
            e.printStackTrace();
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public int getState() {
        return this.state;
    }

    @Override
    public void receive(Frame result) {
        ClientRegistry.removeClient(this.requestId);
        if (this.listener != null) {
            this.listener.onResult(result, this);
        }
    }
}
