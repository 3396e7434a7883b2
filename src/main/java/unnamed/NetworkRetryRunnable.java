package unnamed;

import com.evtanix.plat.android.gpad.LogoActivity;

/**
 * Shows the no-network dialog on the UI thread; its buttons decide how the start goes on.
 */
public class NetworkRetryRunnable
implements Runnable {
   private final LogoActivity activity;

   public NetworkRetryRunnable(LogoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.showNoNetworkDialog();
   }
}
