package unnamed;

import com.evtanix.plat.android.gpad.LogoActivity;

/**
 * Runs LogoActivity's start sequence off the UI thread, from step 1 on.
 */
public class StartupThread
extends Thread {
   private final LogoActivity activity;

   public StartupThread(LogoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.goNext();
   }
}
