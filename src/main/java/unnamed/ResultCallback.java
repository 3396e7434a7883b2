/*
 * Callback receiving a Frame together with a BaseReceiver.
 */
package unnamed;

public interface ResultCallback
{
  void onResult(Frame frame, BaseReceiver baseReceiver);
}
