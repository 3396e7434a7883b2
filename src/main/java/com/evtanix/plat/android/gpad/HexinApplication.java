/*
 * Process-wide holder for shared configuration, session data, page data and bitmaps, reached by
 * casting getApplication(), as Hexin does for currentFrameId. It holds no logic beyond plain
 * getters and setters. Each value is what the last setter stored, or the start value below until a
 * setter runs. Fields with no initializer, including retryCount, pageCount, displayMode, the maps
 * and the PageData objects, start as zero or null, so readers must handle those values.
 */
package com.evtanix.plat.android.gpad;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.HashMap;

import unnamed.AppSettings;
import unnamed.DataStore;
import unnamed.PageData;

public class HexinApplication
extends Application {
   private DataStore dataStore;
   /**
    * The three HashMaps are raw types, so entries are untyped and readers must cast them; each
    * setter stores the caller's map object itself, not a copy.
    */
   private HashMap configMap;
   private HashMap quoteMap;
   private HashMap sessionMap;
   /**
    * The four PageData fields are stored and returned by reference, so any change a caller makes
    * to one is seen by every later reader.
    */
   private PageData userData;
   private PageData startupData;
   private PageData homeData;
   private PageData tradeData;
   /**
    * defaultPage, bufferSize and maxSize all start at 1264 but are separate fields, so setting one
    * leaves the other two unchanged.
    */
   private int defaultPage = 1264;
   private String serverName;
   /**
    * tableRequest starts as an empty string, while serverName and token start as null.
    */
   private String tableRequest = "";
   private AppSettings settings;
   /**
    * Starts false and changes only through setReady.
    */
   private boolean ready = false;
   /**
    * Starts at 1, while tableScrollPosition starts at 0.
    */
   private int toolbarIndex = 1;
   private int tableScrollPosition = 0;
   /**
    * Starts at 2238, the same value Hexin passes to ActivityController. Hexin reads it through
    * getCurrentFrameId on rotation.
    */
   private int currentFrameId = 2238;
   private int bufferSize = 1264;
   /**
    * heartbeat, timeout and retryLimit keep these starting values until their setters run.
    */
   private int heartbeat = 1250;
   private int timeout = 1390;
   private int retryLimit = 6802;
   /**
    * connectionCount, priority, tableSelectedPosition and cacheVersion start at -1. Readers must
    * handle that value before a setter runs.
    */
   private int connectionCount = -1;
   private int maxSize = 1264;
   private int priority = -1;
   /**
    * retryCount, pageCount and displayMode have no initializer and read as 0 until set.
    */
   private int retryCount;
   private String token = null;
   private int tableSelectedPosition = -1;
   private int pageCount;
   private int displayMode;
   /**
    * Starts at 4 and changes only through setScreenDensity.
    */
   private int screenDensity = 4;
   private int cacheVersion = -1;
   /**
    * The three bitmaps start null, and each getter returns the same Bitmap object the setter
    * stored.
    */
   private Bitmap splashBitmap = null;
   private Bitmap logoBitmap = null;
   private Bitmap iconBitmap = null;


   public int getTableSelectedPosition() {
      return this.tableSelectedPosition;
   }

   public PageData getHomeData() {
      return this.homeData;
   }

   public int getDisplayMode() {
      return this.displayMode;
   }

   public Bitmap getSplashBitmap() {
      return this.splashBitmap;
   }

   public Bitmap getLogoBitmap() {
      return this.logoBitmap;
   }

   public Bitmap getIconBitmap() {
      return this.iconBitmap;
   }

   public int getMaxSize() {
      return this.maxSize;
   }

   public void setMaxSize(int maxSize) {
      // No range check is done; any int is stored as given.
      this.maxSize = maxSize;
   }

   public void setTradeData(PageData pageData) {
      this.tradeData = pageData;
   }

   public void setSplashBitmap(Bitmap bitmap) {
      this.splashBitmap = bitmap;
   }

   public void setToken(String token) {
      // Stores null as readily as a value, so getToken can return null again after being set.
      this.token = token;
   }

   public void setSessionMap(HashMap hashMap) {
      this.sessionMap = hashMap;
   }

   public void setSettings(AppSettings appSettings) {
      this.settings = appSettings;
   }

   public void setDataStore(DataStore dataStore) {
      this.dataStore = dataStore;
   }

   public void setReady(boolean ready) {
      this.ready = ready;
   }

   public PageData getTradeData() {
      return this.tradeData;
   }

   public void setHeartbeat(int heartbeat) {
      this.heartbeat = heartbeat;
   }

   public void setUserData(PageData pageData) {
      this.userData = pageData;
   }

   public void setLogoBitmap(Bitmap bitmap) {
      this.logoBitmap = bitmap;
   }

   public void setServerName(String serverName) {
      this.serverName = serverName;
   }

   public void setConfigMap(HashMap hashMap) {
      this.configMap = hashMap;
   }

   public int getHeartbeat() {
      return this.heartbeat;
   }

   public void setRetryLimit(int retryLimit) {
      this.retryLimit = retryLimit;
   }

   public void setIconBitmap(Bitmap bitmap) {
      this.iconBitmap = bitmap;
   }

   public void setQuoteMap(HashMap hashMap) {
      this.quoteMap = hashMap;
   }

   public void setTableRequest(String tableRequest) {
      this.tableRequest = tableRequest;
   }

   public int getRetryLimit() {
      return this.retryLimit;
   }

   public void setStartupData(PageData pageData) {
      this.startupData = pageData;
   }

   public void setTimeout(int timeout) {
      this.timeout = timeout;
   }

   public void setHomeData(PageData pageData) {
      this.homeData = pageData;
   }

   public int getTimeout() {
      return this.timeout;
   }

   public void setCurrentFrameId(int currentFrameId) {
      // Hexin reads this value when the orientation changes, so it needs to hold the frame shown
      // at that moment.
      this.currentFrameId = currentFrameId;
   }

   public int getCurrentFrameId() {
      return this.currentFrameId;
   }

   public void setDefaultPage(int defaultPage) {
      this.defaultPage = defaultPage;
   }

   public int getDefaultPage() {
      return this.defaultPage;
   }

   public void setBufferSize(int bufferSize) {
      this.bufferSize = bufferSize;
   }

   public int getBufferSize() {
      return this.bufferSize;
   }

   public void setScreenDensity(int screenDensity) {
      this.screenDensity = screenDensity;
   }

   public int getCacheVersion() {
      // Returns -1 until setCacheVersion runs.
      return this.cacheVersion;
   }

   public void setCacheVersion(int cacheVersion) {
      this.cacheVersion = cacheVersion;
   }

   public HashMap getSessionMap() {
      return this.sessionMap;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   public DataStore getDataStore() {
      return this.dataStore;
   }

   public void setConnectionCount(int connectionCount) {
      this.connectionCount = connectionCount;
   }

   public int getPriority() {
      // Returns -1 until setPriority runs.
      return this.priority;
   }

   public void setToolbarIndex(int toolbarIndex) {
      this.toolbarIndex = toolbarIndex;
   }

   public HashMap getConfigMap() {
      return this.configMap;
   }

   public void setRetryCount(int retryCount) {
      this.retryCount = retryCount;
   }

   public int getConnectionCount() {
      // Returns -1 until setConnectionCount runs.
      return this.connectionCount;
   }

   public void setPageCount(int pageCount) {
      this.pageCount = pageCount;
   }

   public HashMap getQuoteMap() {
      return this.quoteMap;
   }

   public void setTableScrollPosition(int tableScrollPosition) {
      this.tableScrollPosition = tableScrollPosition;
   }

   public String getToken() {
      return this.token;
   }

   public void setTableSelectedPosition(int tableSelectedPosition) {
      // Returns to the -1 start value only if a caller passes -1 explicitly.
      this.tableSelectedPosition = tableSelectedPosition;
   }

   public int getToolbarIndex() {
      return this.toolbarIndex;
   }

   public void setDisplayMode(int displayMode) {
      this.displayMode = displayMode;
   }

   public AppSettings getSettings() {
      return this.settings;
   }

   public int getRetryCount() {
      return this.retryCount;
   }

   public int getPageCount() {
      return this.pageCount;
   }

   public PageData getUserData() {
      return this.userData;
   }

   public String getServerName() {
      return this.serverName;
   }

   public int getTableScrollPosition() {
      return this.tableScrollPosition;
   }

   public String getTableRequest() {
      // Returns the empty string, not null, before setTableRequest runs.
      return this.tableRequest;
   }

   public boolean isReady() {
      return this.ready;
   }

   public PageData getStartupData() {
      return this.startupData;
   }
}
