package unnamed;

import android.content.DialogInterface;

import com.evtanix.plat.android.gpad.LogoActivity;

/**
 * Go-on button of the no-network dialog: the start, still at step 3, opens Hexin without checking
 * the network again.
 */
public class RetryListener
implements DialogInterface.OnClickListener {
   private final LogoActivity activity;

   public RetryListener(LogoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.activity.startHexinActivity();
   }
}
