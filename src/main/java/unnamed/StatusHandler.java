/*
 * Turns ConnectionManager's message codes into dialog actions on the Looper thread the manager was
 * built on. Codes 1, 2, 5 and 8 close the message, retry, progress and timeout dialogs, and 3, 4,
 * 6 and 7 build new ones. Each dialog reference lives in a ConnectionManager field, so later
 * messages can close what earlier ones opened. The activity comes from the manager, falling back
 * to CommunicationHub. Exceptions from show and cancel are swallowed, so a dialog on a finished
 * activity does not stop the handler.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.evtanix.plat.android.gpad.R;

class StatusHandler extends Handler {
	final ConnectionManager connectionManager;

	StatusHandler(ConnectionManager connectionManager) {
		super();
		this.connectionManager = connectionManager;
	}

	@Override
	public void handleMessage(Message message) {
    	super.handleMessage(message);
    	
    	Logger.log(this.connectionManager.getLogTag(), "------>handleMessage what:" + message.what);
    	
    	switch (message.what) {
    		case 1:
    			connectionManager.dismissMessageDialog();
    			break;
    		case 2:
    			connectionManager.dismissRetryDialog();
    			break;
    		case 3: {
    			Activity activity = connectionManager.activity;
    			if(activity == null) {
    				activity = CommunicationHub.getActivity();
    			}
    			// Codes 3, 6 and 7 show nothing when neither source has an activity.
    			if(activity == null) break;
    			
    			AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
    			builder.setTitle("\u8fde\u63a5\u5931\u8d25");
    			builder.setMessage("\u65e0\u6cd5\u8fde\u63a5\uff0c\u6240\u6709\u670d\u52a1\u5668\u5730\u5740\u5df2\u7ecf\u5168\u90e8\u5c1d\u8bd5\u5b8c\u3002");
    			builder.setPositiveButton("\u91cd\u8bd5", new RetryClickListener(this));
    			// A null listener makes the cancel button only close the dialog.
    			builder.setNegativeButton("\u53d6\u6d88", null);
    			
    			try {
    				connectionManager.retryDialog = builder.show();
    			} catch(Exception ex) {
    				
    			}
    			break;
    		}
    		case 4: {
    			// The text comes from showErrorMessage, which sends it as the message object.
    			String text = (String) message.obj;
    			Activity activity = connectionManager.activity;
    			if(activity == null) {
    				activity = CommunicationHub.getActivity();
    			}
    			
    			connectionManager.messageDialog = new MessageDialog(activity);
    			connectionManager.messageDialog.setMessage(text);
    			try {
    				connectionManager.messageDialog.show();
    			} catch(Exception ex) {
    			}
    			break;
    		}
    		// Sent both by the timeout task and when the last pending ack arrives; it stops the
    		// timer and closes any progress dialog.
    		case 5: {
    			connectionManager.cancelTimeoutTimer();
    			if(connectionManager.progressDialog != null) {
    				try {
    					connectionManager.progressDialog.cancel();
    				}catch(Exception ex) {
    					
    				}
    				
    				connectionManager.progressDialog = null;
    			}
    			break;
    		}
    		case 6: {
    			// Cancelling first keeps only one timeout task alive when pending requests are
    			// reported again.
    			connectionManager.cancelTimeoutTimer();
    			if(connectionManager.progressDialog != null) {
    				try {
    					connectionManager.progressDialog.cancel();
    				} catch(Exception ex) {
    					
    				}
    				
    				connectionManager.progressDialog = null;
    			}
    			
    			Activity activity = connectionManager.activity != null ? connectionManager.activity : CommunicationHub.getActivity();
    			if(activity != null) {
    				connectionManager.progressDialog = new ProgressDialog(activity);
    				connectionManager.progressDialog.setMessage(activity.getResources().getString(R.string.waiting_dialog_notice));
    				try {
    					connectionManager.progressDialog.show();
    				} catch(Exception ex) {
    					
    				}
    				// The 20-second timeout starts only when a progress dialog could be created
    				// for an activity.
    				connectionManager.startTimeoutTimer();
    			}
    			break;
    		}
    		case 7: {
    			// Any earlier timeout dialog is closed so only one stays on screen.
    			if(connectionManager.timeoutDialog != null) {
    				try {
    					connectionManager.timeoutDialog.cancel();
    				} catch(Exception ex) {
    					
    				}
    				
    				connectionManager.timeoutDialog = null;
    			}
    			
    			Activity activity = connectionManager.activity != null ? connectionManager.activity : CommunicationHub.getActivity();
    			if(activity != null) {
    				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        			builder.setTitle("\u8bf7\u6c42\u8d85\u65f6");
        			builder.setMessage(activity.getResources().getString(R.string.network_time_out_retry_message));
        			builder.setPositiveButton("\u91cd\u65b0\u8054\u7f51", new ReconnectClickListener(this));
        			builder.setNegativeButton("\u53d6\u6d88", null);
        			
        			try {
        				connectionManager.timeoutDialog = builder.show();
        			} catch(Exception ex) {
        				
        			}
    			}
    			break;
    		}
    		case 8: {
    			// Sent after all pending acks arrive, so a late acknowledgement also removes the
    			// timeout dialog.
    			if(connectionManager.timeoutDialog != null) {
    				try {
    					connectionManager.timeoutDialog.cancel();
    				} catch(Exception ex) {
    				}
    				connectionManager.timeoutDialog = null;
    			}
    			break;
    		}
    		default:
    			break;
    	}
    }
}
