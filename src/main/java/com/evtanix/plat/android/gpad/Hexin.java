/*
 * Main activity that shows pages handed to it through the PageListener callbacks, and routes back
 * presses and dialogs through a MainHandler. If the saved bundle carries the killed flag, it sends
 * the user back to LogoActivity instead of rebuilding its state. Otherwise initialize creates the
 * static ActivityController, registers it with the AndroidAppFrame singleton and starts
 * communication. Lifecycle callbacks write a numeric state into StateTracker and pause or resume
 * the frame. A real orientation change becomes a controller call carrying the application's
 * current frame id. The static accessors let helper classes read and write the dialog, the pending
 * data and the exit flag.
 */
package com.evtanix.plat.android.gpad;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.evtanix.ui.view.PopupView;

import unnamed.ActivityController;
import unnamed.AndroidAppFrame;
import unnamed.DialogCreator;
import unnamed.MainHandler;
import unnamed.MessageData;
import unnamed.OrientationManager;
import unnamed.PageListener;
import unnamed.PageView;
import unnamed.PopupContainer;
import unnamed.StateTracker;

public class Hexin
extends Activity
implements PageListener {
   private LayoutInflater inflater;
   private Dialog dialog;
   /**
    * Static and replaced on every initialize, so it refers to the controller of the most recently
    * initialized instance.
    */
   public static ActivityController controller = null;
   /**
    * Set before a dialog is requested and consumed by onCreateDialog, which clears it so each
    * value is used once.
    */
   private MessageData pendingData;
   /**
    * Last orientation acted on; onConfigurationChanged compares against it, so repeated calls with
    * an unchanged orientation do nothing.
    */
   private int orientation;
   private AndroidAppFrame resourceLoader;
   private Handler mainHandler;
   private DialogCreator dialogFactory;
   private StateTracker stateTracker;
   /**
    * While true, orientation changes are logged and ignored instead of reaching the controller.
    */
   private boolean exiting = false;
   private boolean initialized = false;


   public static MessageData setPendingData(Hexin hexin, MessageData messageData) {
      hexin.pendingData = messageData;
      return messageData;
   }

   public static Dialog setDialog(Hexin hexin, Dialog dialog) {
      hexin.dialog = dialog;
      return dialog;
   }

   private void onOrientationChanged(int frameId) {
      if (this.exiting) {
         Log.e("EQHexin", "deviceOrientationChanged() AppOnExit");
         return;
      }
      controller.onOrientationChanged(frameId);
   }

   private boolean wasKilled(Bundle bundle) {
      Boolean killed = false;
      if (bundle != null) {
         // onSaveInstanceState always writes true under this key, so any bundle it produced reads
         // as killed here.
         killed = bundle.getBoolean("killed", false);
         Log.e("Hexin", "isActivityKilled != " + killed);
      }
      return killed;
   }

   @Override
   protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      Log.e("Hexin", "onCreate()--------------------------");
      // A restored instance goes back through the splash screen instead of rebuilding its state
      if (this.wasKilled(bundle)) {
         Log.e("Hexin", "isActivityKilled(savedInstanceState)");
         this.restartToLogo();
      } else {
         // Created before initialize, because ActivityController and DialogCreator both take
         // mainHandler.
         this.mainHandler = new MainHandler(this);
         this.stateTracker = new StateTracker(this);
         this.initialize();
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      this.dialog = null;
      // The dialog id is ignored; the dialog depends only on pendingData, which is then cleared.
      this.dialog = this.dialogFactory.createDialog(this.pendingData);
      this.pendingData = null;
      return this.dialog;
   }

   @Override
   protected void onDestroy() {
      Log.e("Hexin", "onDestroy()");
      super.onDestroy();
      // Passes this app's own package name to ActivityManager.restartPackage once the activity is
      // torn down.
      this.restartApp();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
      // Back becomes a message to mainHandler instead of finishing.
      // Every key is consumed because the method always returns true.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         Message message = new Message();
         message.what = 21;
         MessageData messageData = new MessageData();
         messageData.setDialogId(2281);
         message.obj = messageData;
         this.mainHandler.sendMessage(message);
      }
      return true;
   }

   @Override
   protected void onPause() {
      Log.e("Hexin", "onPause()");
      super.onPause();
      // StateTracker.state takes 3 on start, 6 on resume, 5 on pause, 4 on stop and 2 on restart.
      this.stateTracker.state = 5;
      if (this.resourceLoader != null) {
         this.resourceLoader.onAppPause();
      }
   }

   @Override
   protected void onRestart() {
      Log.e("Hexin", "onRestart()");
      super.onRestart();
      this.stateTracker.state = 2;
      // Registers the controller with the frame again when the activity comes back from being
      // stopped.
      this.resourceLoader.addListener(controller);
   }

   @Override
   protected void onResume() {
      Log.e("Hexin", "onResume()");
      super.onResume();
      this.stateTracker.state = 6;
      this.resourceLoader.onAppResume();
      // Replays the current configuration, because onConfigurationChanged returns early while
      // paused, and a rotation made during that time would otherwise go unhandled.
      this.onConfigurationChanged(this.getResources().getConfiguration());
   }

   @Override
   protected void onSaveInstanceState(Bundle bundle) {
      Log.e("Hexin", "onSaveInstanceState()");
      // super is not called, so no default view state is saved and the bundle carries only the
      // killed flag.
      bundle.putBoolean("killed", true);
   }

   @Override
   protected void onStart() {
      Log.e("Hexin", "onStart()");
      super.onStart();
      this.stateTracker.state = 3;
   }

   @Override
   protected void onStop() {
      Log.e("Hexin", "onStop()");
      if (this.stateTracker != null) {
         this.stateTracker.state = 4;
      }
      super.onStop();
   }

   public static boolean isExiting(Hexin hexin) {
      return hexin.exiting;
   }

   public static boolean setExiting(Hexin hexin, boolean exiting) {
      hexin.exiting = exiting;
      return exiting;
   }

   public static Dialog getDialog(Hexin hexin) {
      return hexin.dialog;
   }

   public static MessageData getPendingData(Hexin hexin) {
      return hexin.pendingData;
   }

   private void initialize() {
      // 2238 is also the starting value of HexinApplication.currentFrameId.
      controller = new ActivityController(this, this.mainHandler, 2238);
      this.inflater = (LayoutInflater)this.getSystemService("layout_inflater");
      this.resourceLoader = AndroidAppFrame.getInstance();
      this.resourceLoader.addListener(controller);
      this.resourceLoader.startCommunication();
      this.updateOrientation();
      controller.setActivity(this);
      // Seeds the orientation baseline, so the first onConfigurationChanged acts only on an actual
      // change.
      this.orientation = this.getResources().getConfiguration().orientation;
      this.dialogFactory = new DialogCreator(this, this.mainHandler);
   }

   private void restartToLogo() {
      this.startActivity(new Intent(this, LogoActivity.class));
      this.finish();
   }

   private void restartApp() {
      ActivityManager activityManager = (ActivityManager)this.getSystemService("activity");
      activityManager.restartPackage(this.getPackageName());
   }

   public void updateOrientation() {
      Configuration configuration = this.getResources().getConfiguration();
      OrientationManager.getInstance().update(configuration.orientation);
   }

   @Override
   public void positionPopup(PageView pageView) {
      // The cast requires every PageView passed here to be a PopupContainer; any other type throws
      // ClassCastException.
      PopupView popupView = ((PopupContainer)pageView).getView();
      Configuration configuration = this.getResources().getConfiguration();
      // Any other orientation leaves the popup where it is.
      if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
         popupView.setPosition(250, 100, 51);
      } else {
         if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupView.setPosition(73, 80, 51);
         }
      }
   }

   public void markInitialized() {
      if (!this.initialized) {
         this.initialized = true;
      }
   }

   @Override
   public void showPage(PageView pageView) {
      View view = pageView.getContentView();
      // A page with no content view leaves the current screen in place.
      if (view != null) {
         this.setContentView(view);
      }
   }

   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      // Ignored while paused; onResume calls this method again to catch up.
      if (this.stateTracker.paused || this.stateTracker.isPaused()) {
         return;
      }
      int orientation = configuration.orientation;
      if (orientation != this.orientation) {
         this.orientation = orientation;
         // An open dialog is dismissed on rotation before the controller hears of the change.
         if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
         }
         HexinApplication hexinApplication = (HexinApplication)this.getApplication();
         // Example: rotating from portrait to landscape while currentFrameId is 2238 ends in
         // controller.onOrientationChanged(2238), unless exiting is true.
         this.onOrientationChanged(hexinApplication.getCurrentFrameId());
      }
   }
}
