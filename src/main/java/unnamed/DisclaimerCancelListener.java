package unnamed;

import android.content.DialogInterface;

import com.evtanix.plat.android.gpad.LogoActivity;

/**
 * A cancelled disclaimer counts as not agreed: the app leaves.
 */
public class DisclaimerCancelListener
implements DialogInterface.OnCancelListener {
   private final LogoActivity activity;

   public DisclaimerCancelListener(LogoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.activity.finish();
   }
}
