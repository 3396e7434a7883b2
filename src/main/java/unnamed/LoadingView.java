package unnamed;

import android.app.Activity;
import android.os.Handler;

/**
 * The splash's ActivityHolder: the environment while LogoActivity loads the resources.
 */
public class LoadingView implements ActivityHolder {
	private Activity activity;
	private Handler handler;

	/**
	 * frameId and message name a page and a text to show while loading; the splash passes 0 and
	 * "", and shows neither.
	 */
	public LoadingView(Activity activity, Handler handler, int frameId, String message) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * The splash loads no page, so there is nothing to cancel.
	 */
	@Override
	public void onCancel() {
	}
}
