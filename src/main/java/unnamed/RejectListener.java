/*
 * Closes the LogoActivity passed in at construction whenever the click arrives, whatever the
 * dialog or button index.
 */
package unnamed;

import android.content.DialogInterface;

import com.evtanix.plat.android.gpad.LogoActivity;

/**
 * Reject button of the disclaimer: the app leaves.
 */
public class RejectListener
implements DialogInterface.OnClickListener {
   private final LogoActivity activity;

   public RejectListener(LogoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.activity.finish();
   }
}
