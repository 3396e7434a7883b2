/*
 * Latches the current time once, on the first nonzero value equal to target; later matches are
 * ignored.
 */
package unnamed;

public class ClickTimer {
    private int target;
    private long timestamp;
    private boolean triggered;

    public void onFrameReceived(int value) {
        if (target == value && value != 0 && !triggered) {
            triggered = true;
            timestamp = System.currentTimeMillis();
        }
    }
}
