package unnamed;

/**
 * Told by the TaskManager about each reply to a request it sent.
 */
public interface RequestListener {
	public void onReply(DataRequest request, Frame reply);
}
