/*
 * Lazily created singleton mapping frame ids to values passed to a ClickTimer listener;
 * dispatchFrame reports a known non-zero entry once and then removes it.
 */
package unnamed;

import android.util.Log;

import java.util.HashMap;

public class RuntimeDataManager {

	public static RuntimeDataManager instance;
	private HashMap frameIds = new HashMap();
	private ClickTimer listener;

	private RuntimeDataManager() {
	}

	public static RuntimeDataManager getInstance() {
		if (instance == null) {
			instance = new RuntimeDataManager();
		}
		return instance;
	}

	/**
	 * Frame id 0 is ignored, and without a listener the entry stays in the map.
	 */
	public void dispatchFrame(int frameId) {
		if (frameId != 0) {
			Integer id = (Integer) frameIds.get(frameId);
			Log.d("RuntimeDataManager", "receiveFrameId" + id);
			if ((id != null) && (id.intValue() != 0) && (listener != null)) {
				listener.onFrameReceived(id);
				frameIds.remove(Integer.valueOf(frameId));
			}
		}
	}

}
