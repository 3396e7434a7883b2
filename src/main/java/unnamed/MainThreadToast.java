package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that may be made on any thread: it shows on the main thread. The duration is in
 * milliseconds.
 */
public class MainThreadToast implements Runnable {
	private Context context;
	private String text;
	private int duration;

	private MainThreadToast(Context context, String text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	/**
	 * The level (2 good news, 3 warning, 4 error) does not change how the text shows.
	 */
	public static MainThreadToast makeText(Context context, String text, int duration, int level) {
		return new MainThreadToast(context, text, duration);
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(this);
	}

	@Override
	public void run() {
		Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
