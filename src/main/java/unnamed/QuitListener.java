package unnamed;

import android.content.DialogInterface;

import com.evtanix.plat.android.gpad.LogoActivity;

/**
 * Quit button of the no-network dialog: the app leaves.
 */
public class QuitListener
implements DialogInterface.OnClickListener {
   private final LogoActivity activity;

   public QuitListener(LogoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.activity.finish();
   }
}
