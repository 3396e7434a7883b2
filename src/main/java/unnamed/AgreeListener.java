package unnamed;

import android.content.DialogInterface;

import com.evtanix.plat.android.gpad.LogoActivity;

/**
 * Agree button of the disclaimer: the agreement is stored and the start goes on to the network
 * step.
 */
public class AgreeListener
implements DialogInterface.OnClickListener {
   private final LogoActivity activity;

   public AgreeListener(LogoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.activity.setPrefBoolean("has_agree_disclaimer", true);
      this.activity.startHexinActivity();
   }
}
