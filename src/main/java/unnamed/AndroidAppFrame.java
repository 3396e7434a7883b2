/*
 * Holds one shared instance that owns the app's core, cache, database and network subsystems and
 * connects them to CommunicationHub. setEnvironment must run first, because initResources and
 * startCommunication read the activity from the holder. startCommunication calls initResources,
 * which builds the subsystems once and hands them to the hub, then starts the communication
 * service if none exists and binds to it. sendStartupMessage posts a fixed message to the holder's
 * handler.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Message;

import com.evtanix.net.CommunicationService;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作系统平台上应用程序的主框架类，单例。
 */
public class AndroidAppFrame {
    private static AndroidAppFrame instance;// 唯一实例
    protected AppCore core;// appcore
    protected DataCache dataCache;
    protected ActivityHolder environment;// activity持有类
    protected DataCenter dataCenter;
    protected DatabaseManager database;
    protected DataManager dataManager;
    protected NetworkManager networkManager;

    /**
     * Set at the end of initResources; while it is true and core and dataCache are non-null, a
     * second call does not rebuild anything.
     */
    private boolean initialized;// 标志是否初始化了资源
    CommunicationService service;// 通信服务
    private List listeners;// 监听器集合

    //通信服务绑定器
    private ServiceConnection serviceConnection = new CommunicationServiceConnection(this);

    /**
     * Creates the instance lazily on the first call; later calls return that same object.
     */
    public static AndroidAppFrame getInstance() {
        if (instance == null) {
            instance = new AndroidAppFrame();
        }
        return instance;
    }

    private AndroidAppFrame() {

    }

    public void setEnvironment(ActivityHolder holder) {
        this.environment = holder;
        CommunicationHub.setActivityHolder(environment);

        // Only a service that already exists is given the new activity here.
        if (CommunicationService.getInstance() != null) {
            CommunicationService.getInstance().bindActivity(environment.getActivity());
        }
    }

    public void addListener(AppListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    public void initResources() {
        // 功能：初始化通信连接资源，
        Logger.log("AndroidAppFrame", "isInitRes = " + initialized);
        // Order matters below: core is created before it is registered as the file store,
        // dataCache before DataManager uses it, and CommunicationHub.init runs last so it gets
        // every object already built.
        if (!initialized || core == null || dataCache == null) {

            // 创建core
            core = new AppCore();
            core.init();
            CommunicationHub.setFileStore(core);

            // 创建datacache
            dataCache = new DataCache();
            dataCache.init();

            dataCenter = new DataCenter();

            database = new DatabaseManager(new AssetDatabaseAdapter(
                    environment.getActivity(), "hexin.db"));
            database.open();

            networkManager = new NetworkManager(this);
            dataManager = new DataManager(dataCache);
            initialized = true;
            CommunicationHub.init(core, dataCache, dataManager, database);
        }
    }

    /**
     * 功 能：初始化连接服务
     */
    public void startCommunication() {
        initResources();
        CommunicationHub.setActivityHolder(environment);
        // 创建连接服务
        Intent intent = new Intent(environment.getActivity(),
                CommunicationService.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The service is started only when no instance exists, but it is always bound with
        // BIND_AUTO_CREATE, so a second call binds without starting it again.
        if (CommunicationService.getInstance() == null) {
            environment.getActivity().startService(intent);
        }
        environment.getActivity().bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * 功 能：初始化控制层的数据
     */
    public void sendStartupMessage() {
        Message message = new Message();
        message.what = 21;
        MessageData messageData = new MessageData();
        messageData.setDialogId(2281);
        message.obj = messageData;
        environment.getHandler().sendMessage(message);
    }

    public void onAppPause() {
        Logger.log("AndroidAppFrame", "onAppPause()");
    }

    public void onAppResume() {
    }

    public CoreProvider getCore() {
        return core;
    }

    public DataCenter getDataCenter() {
        return dataCenter;
    }

    public ActivityHolder getEnvironment() {
        return environment;
    }

}
