/*
 * Runs the network layer as an Android service and publishes the live instance in a static field,
 * so other code can reach it without binding. onCreate builds a CommunicationManager and hands it
 * a ConnectionManager and a NetworkChecker before it connects. It then registers for connectivity
 * broadcasts, posts the update task on the handler and starts the TaskManager session. Almost
 * every public method forwards straight to dataClient or taskManager, so those methods need
 * onCreate to have run first. onDestroy undoes the setup in roughly reverse order and sets
 * dataClient to null, after which the methods that use it throw NullPointerException.
 */
package com.evtanix.net;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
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

public class CommunicationService
extends Service {
   /**
    * Set at the start of onCreate and cleared in onDestroy, so it is null whenever no created
    * instance is alive; LogoActivity checks it for null to decide whether to start the service.
    */
   private static CommunicationService s_instance = null;
   /**
    * Created while the service object is constructed, so it posts to the looper of that thread,
    * which for an Android service is the main thread.
    */
   private Handler handler = new Handler();
   private ConnectivityManager connectivityManager;
   private CommunicationManager dataClient;
   private ConnectionChangeReceiver connectionReceiver;
   private ConnectionManager connectionHandler;
   private TaskManager taskManager;
   /**
    * Posted once from onCreate and removed in onDestroy; getUpdateTask and getHandler let outside
    * code holding a service reference reach this task and the handler.
    */
   private Runnable updateTask = new ServiceStartTask(this);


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
      // The connectivity manager is only stored here; the broadcasts themselves are delivered to
      // ConnectionChangeReceiver.
      this.connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
      IntentFilter intentFilter = new IntentFilter();
      // This action string is the value of ConnectivityManager.CONNECTIVITY_ACTION.
      intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      this.connectionReceiver = new ConnectionChangeReceiver();
      this.registerReceiver(this.connectionReceiver, intentFilter);
   }

   private void unregisterConnectionReceiver() {
      Logger.info("CommunicationService", "unregister ConnectionChangeReceiver");
      // unregisterReceiver throws IllegalArgumentException for a receiver that was never
      // registered, so the null check covers the case where registration never ran.
      if (this.connectionReceiver != null) {
         this.unregisterReceiver(this.connectionReceiver);
      }
   }

   public void startSession() {
      // Needs both taskManager and dataClient, which is why onCreate calls this as its last step.
      this.taskManager.start(this.dataClient);
   }

   public void onNetworkAvailable(int networkType) {
      this.dataClient.onNetworkAvailable(networkType);
   }

   public void sendRequest(int frameId, int pageId, int instanceId, int packageType, String text, boolean quiet) {
      this.dataClient.sendFrameRequest(frameId, pageId, instanceId, packageType, text, quiet);
   }

   public void recordPageRequest(int frameId, int pageId, int instanceId, String text) {
      this.dataClient.recordPageRequest(frameId, pageId, instanceId, text);
   }

   public void sendPageRequest(int frameId, int pageId, int instanceId, String text, boolean quiet) {
      this.dataClient.sendPageRequest(frameId, pageId, instanceId, text, quiet);
   }

   public void sendBinaryRequest(int frameId, int pageId, int packageType, byte[] data, int offset, int size, boolean quiet) {
      this.dataClient.sendBinaryRequest(frameId, pageId, packageType, data, offset, size, quiet);
   }

   public void bindActivity(Activity activity) {
      // connectionHandler is null before onCreate and after onDestroy, and a call at those times
      // is silently ignored.
      if (this.connectionHandler != null) {
         this.connectionHandler.setActivity(activity);
      }
   }

   /**
    * Packets go through the TaskManager rather than directly to dataClient, unlike the frame and
    * page requests above.
    */
   public void sendPacket(DataRequest dataRequest) {
      this.taskManager.submit(dataRequest);
   }

   public void addRequestListener(RequestListener requestListener) {
      this.taskManager.addListener(requestListener);
   }

   public void flushRequests(boolean quiet) {
      this.dataClient.flushRequests(quiet);
   }

   public int getAttemptCount() {
      return this.dataClient.getAttemptCount();
   }

   public void handleNetworkDisconnect(int networkType) {
      this.dataClient.handleNetworkDisconnect(networkType);
   }

   public void resendCurrentPage() {
      this.dataClient.resendCurrentPage();
   }

   public void requestPageDetails(int frameId) {
      this.dataClient.requestPageDetails(frameId);
   }

   public void clearPageRequests() {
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
      // Each bind returns a new LocalBinder wrapping this service, so bound clients call the
      // public methods above in-process.
      return new LocalBinder(this);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Published first, so code reached from the rest of onCreate can already find the instance.
      s_instance = this;
      Logger.info("CommunicationService", "CommunicationService is create!");
      ClientRegistry.reset();
      if (this.dataClient == null) {
         this.dataClient = new CommunicationManager();
      }
      // Order matters here: ConnectionManager takes dataClient, and dataClient.initialize takes
      // the ConnectionManager and a NetworkChecker, all before resetAndConnect starts connecting.
      this.connectionHandler = new ConnectionManager(this, this.dataClient);
      this.connectionHandler.registerConnectionStatusListener();
      this.connectionHandler.registerPendingRequestListener();
      this.taskManager = new TaskManager(this);
      NetworkChecker networkChecker = new NetworkChecker(this);
      this.dataClient.initialize(this.connectionHandler, networkChecker);
      this.dataClient.resetAndConnect();
      this.registerConnectionReceiver();
      // Posted rather than run, so the task executes only after onCreate has returned.
      this.handler.post(this.updateTask);
      this.prepareService();
      this.startSession();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      Logger.info("CommunicationService", "CommunicationService is destroy!");
      // Cleared before teardown, so callers of getInstance stop seeing the service that is
      // shutting down.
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
      // Drops the update task if it is still waiting in the handler queue.
      this.handler.removeCallbacks(this.updateTask);
   }
}
