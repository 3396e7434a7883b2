package unnamed;

public abstract interface ResultCallback
{
  public abstract void onResult(Frame frame, BaseReceiver baseReceiver);
}
