package unnamed;

import android.content.DialogInterface;

import com.evtanix.plat.android.gpad.LogoActivity;

/**
 * A cancelled no-network dialog chooses neither going on nor quitting: the app leaves, as with
 * quit.
 */
public class CancelListener
implements DialogInterface.OnCancelListener {
   private final LogoActivity activity;

   public CancelListener(LogoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.activity.finish();
   }
}
