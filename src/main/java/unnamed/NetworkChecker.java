package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from the ConnectivityManager whether there is a network (available) and whether it is
 * connected (usable).
 */
public class NetworkChecker {
	private Context context;

	public NetworkChecker(Context context) {
		this.context = context;
	}

	private NetworkInfo getActiveNetwork() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager != null ? manager.getActiveNetworkInfo() : null;
	}

	public boolean isAvailable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isAvailable();
	}

	public boolean isUsable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}
}
