package unnamed;

import android.app.Activity;
import android.os.Handler;

/**
 * The screen in front, as AndroidAppFrame and CommunicationHub see it: the splash's LoadingView or
 * the main activity's ActivityController.
 */
public interface ActivityHolder {
	Activity getActivity();

	Handler getHandler();

	/**
	 * A page load the user gave up on (Browser's cancelled wait).
	 */
	void onCancel();
}
