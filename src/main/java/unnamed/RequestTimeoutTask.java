/*
 * Fires on the Timer thread after 20 seconds and posts 5 then 7, closing the progress dialog
 * before the timeout dialog opens.
 */
package unnamed;

import java.util.TimerTask;

class RequestTimeoutTask extends TimerTask {
	final ConnectionManager manager;

	RequestTimeoutTask(ConnectionManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void run() {
    	manager.handler.obtainMessage(5).sendToTarget();
    	manager.handler.obtainMessage(7).sendToTarget();
    }
}
