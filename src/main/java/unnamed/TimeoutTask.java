/*
 * Timer task scheduled by Session.startTimeout; when it fires it reports status 3 to the session's
 * listener without changing the session's own status field.
 */
package unnamed;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
	final Session session;

	TimeoutTask(Session session) {
		this.session = session;
	}

	@Override
	public void run( ) {
		if (this.session.listener != null) {
			Logger.info("Session", "SESSION_STATUS_CONNECTIONTIMEOUT");
			this.session.listener.onStatusChanged(this.session.getSessionId(), 3);
		}
	}
}
