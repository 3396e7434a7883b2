package unnamed;

public interface StatusListener {
    public abstract void onStatusChanged(int sequenceId, int pageIndex);
}
