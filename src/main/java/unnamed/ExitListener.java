package unnamed;

import android.content.DialogInterface;

import com.evtanix.plat.android.gpad.LogoActivity;

/**
 * OK button of LogoActivity's exit dialog 1: the app leaves.
 */
public class ExitListener
implements DialogInterface.OnClickListener {
   private final LogoActivity activity;

   public ExitListener(LogoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.activity.finish();
   }
}
