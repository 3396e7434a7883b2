/*
 * Holds one shared orientation value that callers set through update.
 */
package unnamed;

/**
 * Keeps the orientation Hexin last reported (Configuration.ORIENTATION_*).
 */
public class OrientationManager {
	private static OrientationManager instance;
	private int orientation;

	/**
	 * The first call creates the instance; orientation stays 0 until update runs.
	 */
	public static OrientationManager getInstance() {
		if (instance == null) {
			instance = new OrientationManager();
		}
		return instance;
	}

	public void update(int orientation) {
		this.orientation = orientation;
	}
}
