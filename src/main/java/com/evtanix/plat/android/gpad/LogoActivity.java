/*
 * Splash activity that shows the current logo and starts CommunicationService if no instance is
 * alive. It then launches a StartupThread and walks a fixed sequence of startup stages. goNext
 * adds one to step and runs the matching stage: load resources, show the disclaimer if needed,
 * check the network, then open Hexin and finish. Each stage calls goNext itself when it can finish
 * on the spot. A stage that posts a runnable or dialog instead leaves step where it is, and
 * continuing is then left to that runnable or its dialog listeners. Back presses open an
 * exit-confirmation dialog instead of closing the activity.
 */
package com.evtanix.plat.android.gpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.evtanix.net.CommunicationService;

import unnamed.AgreeListener;
import unnamed.AndroidAppFrame;
import unnamed.CancelListener;
import unnamed.CommunicationHub;
import unnamed.DisclaimerCancelListener;
import unnamed.DisclaimerRunnable;
import unnamed.ExitListener;
import unnamed.LoadingView;
import unnamed.Logger;
import unnamed.Logo;
import unnamed.LogosManager;
import unnamed.NetworkChecker;
import unnamed.NetworkRetryRunnable;
import unnamed.QuitListener;
import unnamed.RejectListener;
import unnamed.RetryListener;
import unnamed.StartupThread;

public class LogoActivity
extends Activity {
   /**
    * Disclaimer preferences are kept in this private SharedPreferences file.
    */
   private static String prefsName = "Disclaimer";
   public Handler handler = new Handler();
   public NetworkChecker networkChecker;
   /**
    * 0 before the first goNext; each call increments it before the switch, so the first call runs
    * stage 1.
    */
   public int step = 0;
   /**
    * Values 1 to 4 match step after each increment; a fifth goNext falls through to the default
    * case and does nothing.
    */
   public final int stepInitResources = 1;
   public final int stepDisclaimer = 2;
   public final int stepNetwork = 3;
   public final int stepMain = 4;
   public boolean needDisclaimer = false;
   public boolean networkAvailable = false;
   public AlertDialog.Builder exitDialogBuilder = null;


   public void startHexinActivity() {
      // goNext runs before the log line, so the log follows whatever that stage did synchronously.
      this.goNext();
      Logger.info("LogoActivity", "startHexinActivity()");
   }

   public boolean getPrefBoolean(String key, boolean defaultValue) {
      SharedPreferences sharedPreferences = this.getSharedPreferences(prefsName, MODE_PRIVATE);
      if (sharedPreferences == null) return defaultValue;
      return sharedPreferences.getBoolean(key, defaultValue);
   }

   public void goNext() {
      // Example: with step at 2 this makes it 3 and runs manageNetwork; if the network is up, that
      // calls goNext again, making step 4 and opening Hexin, all on one call stack.
      ++this.step;
      Logger.info("LogoActivity", "goNext step: " + this.step);
      switch (this.step) {
         case stepInitResources: {
            this.initResources();
            break;
         }
         case stepDisclaimer: {
            this.showDisclaimer();
            break;
         }
         case stepNetwork: {
            this.manageNetwork();
            break;
         }
         case stepMain: {
            this.gotoMain();
            break;
         }
         default:
            break;
      }
   }

   public void setPrefBoolean(String key, boolean value) {
      SharedPreferences sharedPreferences = this.getSharedPreferences(prefsName, MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putBoolean(key, value);
      // commit writes synchronously, so the value is stored before this method returns.
      editor.commit();
   }

   public void initResources() {
      try {
         // The loading view is created with this activity as context and given to the frame as its
         // environment before resources load.
         LoadingView loadingView = new LoadingView(this, null, 0, "");
         AndroidAppFrame androidAppFrame = AndroidAppFrame.getInstance();
         androidAppFrame.setEnvironment(loadingView);
         androidAppFrame.initResources();
         Logger.info("LogoActivity", "initRes step:" + this.step);
         this.goNext();
         return;
      }
      catch (Exception e) {
         Logger.info("LogoActivity", Log.getStackTraceString(e));
         Logger.debug("LogoActivity", "load res error!");
         return;
      }
   }

   public void showDisclaimer() {
      this.needDisclaimer = this.isDisclaimerNeeded();
      Logger.info("LogoActivity", "showDisclaimer isNeedShowDisclaimer: " + this.needDisclaimer);
      if (this.needDisclaimer) {
         // Posted to the handler, which was created with this activity on the main thread, so the
         // disclaimer work runs there whichever thread reached this stage.
         this.handler.post(new DisclaimerRunnable(this));
         return;
      }
      Logger.info("LogoActivity", "showDisclaimer goNext() step:" + this.step);
      this.goNext();
   }

   public void manageNetwork() {
      Logger.info("LogoActivity", "Enter into manageNetwork, step:" + this.step);
      this.networkChecker = new NetworkChecker(this);
      // Reset first, so the flag stays false unless the check reports a network.
      this.networkAvailable = false;
      if (this.networkChecker != null) {
         this.networkAvailable = this.networkChecker.isAvailable();
      }
      Logger.info("LogoActivity", "manageNetwork isHaveAvailableNetwork:" + this.networkAvailable);
      if (this.networkAvailable) {
         Logger.info("LogoActivity", "manageNetwork goNext() step:" + this.step);
         this.goNext();
         return;
      }
      // With no network, step stays at 3 and retry handling is posted to the handler.
      this.handler.post(new NetworkRetryRunnable(this));
   }

   public void showNoNetworkDialog() {
      // The retry button, the quit button and cancelling the dialog each get their own listener
      // holding this activity.
      new AlertDialog.Builder(this).setTitle(R.string.network_noavailable_title).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.network_noavailable_message).setPositiveButton(R.string.network_noavailable_positivebutton, new RetryListener(this)).setNegativeButton(R.string.network_noavailable_negativebtn, new QuitListener(this)).show().setOnCancelListener(new CancelListener(this));
   }

   public void gotoMain() {
      Logger.info("LogoActivity", "gotoMain step:" + this.step);
      this.startActivity(new Intent(this, Hexin.class));
      // finish removes the splash, so pressing back in Hexin does not return here.
      this.finish();
   }

   /**
    * Returns false once has_agree_disclaimer is true; otherwise it returns true only when
    * CommunicationHub.readText("show_disclaimer") gives exactly "1", and null or any other text
    * gives false.
    */
   public boolean isDisclaimerNeeded() {
      boolean showDisclaimer;
      boolean needed = true;
      boolean hasAgreed = this.getPrefBoolean("has_agree_disclaimer", false);
      if (hasAgreed) {
         showDisclaimer = false;
      } else {
         Logger.debug("kop", "partner3");
         String text = CommunicationHub.readText("show_disclaimer");
         if (text != null && "1".equals(text)) {
            showDisclaimer = true;
         } else {
            showDisclaimer = false;
         }
      }
      Logger.debug("kop", "partner_hasAgreeDisclaimer = " + hasAgreed);
      Logger.debug("kop", "partner_isShowDisclaimer = " + showDisclaimer);
      if (hasAgreed || !showDisclaimer) {
         needed = false;
      } else {
         Logger.debug("kop", "partner4");
      }
      return needed;
   }

   public void showDisclaimerDialog() {
      Logger.debug("kop", "partner5");
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.mzsm_title);
      builder.setMessage(R.string.mzsm_content);
      builder.setPositiveButton(R.string.mzsm_agree, new AgreeListener(this));
      builder.setNegativeButton(R.string.mzsm_reject, new RejectListener(this));
      // Not cancelable, so back cannot dismiss it; the cancel listener attached after show covers
      // a cancel made from code.
      builder.setCancelable(false);
      builder.show().setOnCancelListener(new DisclaimerCancelListener(this));
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.page_splash);
      Logo logo = LogosManager.getInstance().findCurrentLogo(this);
      if (logo != null) {
         ImageView imageView = (ImageView)this.findViewById(R.id.content);
         if (imageView != null) {
            Logger.debug("LogoActivity", "setImageBitmap");
            imageView.setImageBitmap(logo.getBitmap());
         }
      }
      Intent intent = new Intent(this, CommunicationService.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Starts the service only when none is published, which relies on the service setting its
      // static instance in onCreate.
      if (CommunicationService.getInstance() == null) {
         this.startService(intent);
      }
      // Startup work moves to a separate thread after the layout and logo are in place.
      new StartupThread(this).start();
   }

   @Override
   public Dialog onCreateDialog(int id) {
      AlertDialog dialog = null;
      // Only id 1 builds a dialog; any other id returns null.
      switch (id) {
         case 1: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(R.string.revise_notice);
            builder.setMessage(R.string.dialog_exit_info);
            builder.setPositiveButton(R.string.button_ok, new ExitListener(this));
            // With no listener, Cancel just dismisses the dialog.
            builder.setNegativeButton(R.string.button_cancel, null);
            dialog = builder.create();
            break;
         }
         default:
            break;
      }
      return dialog;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
      // Back opens exit-confirmation dialog 1 instead of leaving the activity.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         this.showDialog(1);
         return true;
      }
      // Other keys return false without calling super, reporting them as not handled.
      return false;
   }
}
