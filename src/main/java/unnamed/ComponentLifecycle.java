package unnamed;

/**
 * A view of a page that the ActivityController drives: it is told when its page was inflated,
 * shown, covered, removed or rebuilt after a rotation, and it receives the RequestData of a
 * DataMessage sent to its id.
 */
public interface ComponentLifecycle {
	void onPageFinishInflate();

	void onForeground();

	void onBackground();

	void onRemove();

	/**
	 * Called before the page is inflated again for the other orientation, so the component can
	 * save its state.
	 */
	void screenChange();

	void onActivity();

	void parseRuntimeParam(BaseRuntimeParam param);

	void lock();

	void unlock();

	int OnNotifyProcess(String filter);
}
