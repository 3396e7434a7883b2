package com.evtanix.net;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import unnamed.ClientRegistry;
import unnamed.Connection;
import unnamed.CommunicationManager;
import unnamed.ConnectionChangeReceiver;
import unnamed.ConnectionManager;
import unnamed.DataRequest;
import unnamed.LocalBinder;
import unnamed.Logger;
import unnamed.NetworkChecker;
import unnamed.RequestListener;
import unnamed.ServiceStartTask;
import unnamed.TaskManager;

/**
 * Service that owns the communication client. Most public methods forward to dataClient or
 * taskManager, which are set only in onCreate, and onDestroy sets dataClient to null.
 */
public class CommunicationService
extends Service {
   /**
    * Set in onCreate and cleared in onDestroy. LogoActivity starts the service only while this is
    * null.
    */
   private static CommunicationService s_instance = null;
   private Handler handler = new Handler();
   private ConnectivityManager connectivityManager;
   private CommunicationManager dataClient;
   private ConnectionChangeReceiver connectionReceiver;
   private ConnectionManager connectionHandler;
   private TaskManager taskManager;
   /**
    * Posted once in onCreate. onDestroy removes it so it cannot run after teardown.
    */
   private Runnable updateTask = new ServiceStartTask(this);


   /**
    * Static accessors hand out the private handler and task without widening the fields.
    */
   public static Runnable getUpdateTask(CommunicationService communicationService) {
      return communicationService.updateTask;
   }

   public static Handler getHandler(CommunicationService communicationService) {
      return communicationService.handler;
   }

   public static CommunicationService getInstance() {
      return s_instance;
   }

   private void prepareService() {
   }

   private void registerConnectionReceiver() {
      Logger.info("CommunicationService", "register ConnectionChangeReceiver");
      // "connectivity" is Context.CONNECTIVITY_SERVICE.
      this.connectivityManager = (ConnectivityManager)this.getSystemService("connectivity");
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      this.connectionReceiver = new ConnectionChangeReceiver();
      // Registered once from onCreate. onDestroy pairs it with unregisterReceiver.
      this.registerReceiver(this.connectionReceiver, intentFilter);
   }

   private void unregisterConnectionReceiver() {
      Logger.info("CommunicationService", "unregister ConnectionChangeReceiver");
      // Unregistering a receiver that was never registered throws IllegalArgumentException, so the
      // null check skips that case.
      if (this.connectionReceiver != null) {
         this.unregisterReceiver(this.connectionReceiver);
      }
   }

   public void startSession() {
      this.taskManager.start(this.dataClient);
   }

   public void setNetworkMode(int n) {
      this.dataClient.onNetworkAvailable(n);
   }

   public void sendRequest(int n, int n2, int n3, int n4, String string, boolean bl) {
      this.dataClient.sendFrameRequest(n, n2, n3, n4, string, bl);
   }

   public void sendMessage(int n, int n2, int n3, String string) {
      this.dataClient.recordPageRequest(n, n2, n3, string);
   }

   public void sendFlaggedMessage(int n, int n2, int n3, String string, boolean bl) {
      this.dataClient.sendPageRequest(n, n2, n3, string, bl);
   }

   public void sendBinaryRequest(int n, int n2, int n3, byte[] data, int n4, int n5, boolean bl) {
      this.dataClient.sendBinaryRequest(n, n2, n3, data, n4, n5, bl);
   }

   public void bindActivity(Activity activity) {
      // Before onCreate or after onDestroy the handler is null and the activity is dropped without
      // notice.
      if (this.connectionHandler != null) {
         this.connectionHandler.setActivity(activity);
      }
   }

   public void sendPacket(DataRequest dataRequest) {
      this.taskManager.submit(dataRequest);
   }

   public void addRequestListener(RequestListener requestListener) {
      this.taskManager.addListener(requestListener);
   }

   public void setAutoReconnect(boolean bl) {
      this.dataClient.flushRequests(bl);
   }

   public int getConnectionState() {
      return this.dataClient.getAttemptCount();
   }

   public void setHeartbeat(int n) {
      this.dataClient.handleNetworkDisconnect(n);
   }

   public void disconnect() {
      this.dataClient.resendCurrentPage();
   }

   public void setRetryCount(int n) {
      this.dataClient.requestPageDetails(n);
   }

   public void connect() {
      this.dataClient.clearPageRequests();
   }

   public String getServerAddress() {
      return this.dataClient.getSessionAddress();
   }

   public int getServerPort() {
      return this.dataClient.getSessionPort();
   }

   public Connection getSessionInfo() {
      return this.taskManager.getSession();
   }

   public String getSessionToken() {
      return this.taskManager.getToken();
   }

   @Override
   public IBinder onBind(Intent intent) {
      return new LocalBinder(this);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      s_instance = this;
      Logger.info("CommunicationService", "CommunicationService is create!");
      // Order matters: the ConnectionManager and checker must exist before initialize, and
      // initialize must run before resetAndConnect.
      ClientRegistry.reset();
      // A new instance after onDestroy always builds a fresh client, because onDestroy nulls the
      // field.
      if (this.dataClient == null) {
         this.dataClient = new CommunicationManager();
      }
      this.connectionHandler = new ConnectionManager(this, this.dataClient);
      this.connectionHandler.registerDataListener();
      this.connectionHandler.registerStatusListener();
      this.taskManager = new TaskManager(this);
      NetworkChecker networkChecker = new NetworkChecker(this);
      this.dataClient.initialize(this.connectionHandler, networkChecker);
      this.dataClient.resetAndConnect();
      this.registerConnectionReceiver();
      this.handler.post(this.updateTask);
      this.prepareService();
      // Relies on taskManager and dataClient, both assigned above.
      this.startSession();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      Logger.info("CommunicationService", "CommunicationService is destroy!");
      // Cleared first so getInstance reports no service while teardown runs.
      s_instance = null;
      if (this.connectionReceiver != null) {
         this.unregisterConnectionReceiver();
      }
      if (this.connectionHandler != null) {
         this.connectionHandler.release();
         this.connectionHandler = null;
      }
      if (this.dataClient != null) {
         this.dataClient = null;
      }
      this.handler.removeCallbacks(this.updateTask);
   }
}
