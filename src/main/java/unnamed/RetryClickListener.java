/*
 * Positive button of the dialog raised for connection status 4, which resets the connection
 * through the handler's manager.
 */
package unnamed;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final StatusHandler handler;

    RetryClickListener(StatusHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	handler.connectionManager.connection.resetConnection();
    }
}
