package unnamed;

import com.evtanix.plat.android.gpad.Hexin;

/**
 * The life-cycle stage Hexin writes into state: 2 restart, 3 start, 6 resume, 5 pause, 4 stop.
 */
public class StateTracker {
	public int state;
	/** When set, Hexin holds rotations back whatever the stage. */
	public boolean paused = false;

	public StateTracker(Hexin hexin) {
	}

	/**
	 * True unless Hexin is in the resumed stage, whose onResume applies a rotation held back.
	 */
	public boolean isPaused() {
		return state != 6;
	}
}
