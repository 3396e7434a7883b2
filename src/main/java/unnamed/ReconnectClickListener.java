/*
 * Positive button of the request-timeout dialog, which resets the connection through the handler's
 * manager.
 */
package unnamed;

import android.content.DialogInterface;

class ReconnectClickListener implements DialogInterface.OnClickListener {
    final StatusHandler handler;

    ReconnectClickListener(StatusHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	handler.connectionManager.connection.resetConnection();
    }
}
