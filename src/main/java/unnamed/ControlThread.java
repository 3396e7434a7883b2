/*
 * A Thread subclass that only holds two flags, paused and keep-alive, set from outside; it adds no
 * run logic of its own.
 */
package unnamed;

public class ControlThread extends Thread {

	private boolean paused = false;

	private boolean keepAlive = false;

	public void setKeepAlive(boolean flag) {
		this.keepAlive = flag;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public void setPaused(boolean flag) {
		this.paused = flag;
	}
}
