package unnamed;

import com.evtanix.plat.android.gpad.LogoActivity;

/**
 * Shows the disclaimer dialog on the UI thread; the dialog's buttons decide how the start goes
 * on.
 */
public class DisclaimerRunnable
implements Runnable {
   private final LogoActivity activity;

   public DisclaimerRunnable(LogoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.showDisclaimerDialog();
   }
}
