/*
 * Holds one process-wide SDK state (context, config, process name and two thread pools) and brings
 * up the IM stack. init stores the config, then on the background executor sets up logging and the
 * environment. It then runs initIm, which sets hosts, tracking, the connector and login in that
 * order, and finally starts IMService. The config is saved to preferences as a string, so
 * fillStoreConfig can rebuild it from that store. Executors are created lazily, and
 * config-supplied pools take priority over the defaults.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.http.EnvironmentHelper;
import com.iqiyi.hcim.manager.PingbackStore;
import com.iqiyi.hcim.manager.QuillHelper;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public enum HCSDK {
    INSTANCE;

    private Context context;
    private HCConfig config;

    private ExecutorService executor;

    private ScheduledExecutorService scheduledExecutor;

    private String sdkProcessName;

    /**
     * Starts with a default HCConfig so getConfig and hasInit have an object to read before init
     * is called.
     */
    HCSDK() {
        config = new HCConfig();
    }

    public static HCSDK getInstance() {
        return INSTANCE;
    }


    /**
     * SDK入口，初始化入口。
     *
     * @param context  application context
     * @param hcConfig 配置实体，
     */
    public static void init(final Context context, final HCConfig hcConfig) {

        // 重置必要的默认配置，如果有不为空的话
        if (hcConfig != null) {
            // A null hcConfig keeps the current config. The assignment comes before getExecutor,
            // so executors supplied by this config are used if no executor exists yet.
            INSTANCE.config = hcConfig;
        }
        // Setup runs asynchronously, so init returns at once and getSDKContext stays null until
        // this task reaches the context assignment.
        INSTANCE.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 【初始化基本SDK信息】
                L.adf("[HCSDK] init, ver: %s(%s)", "v4.1.19", "210330-1555");
                // Caching the configured name here stops getSdkProcessName from falling back to
                // the package name later.
                INSTANCE.sdkProcessName = INSTANCE.config.getProcessName();
                L.adf("[HCSDK] init, process name: %s", INSTANCE.sdkProcessName);
                EnvironmentHelper.init(context);
                L.toggle(INSTANCE.config.isDebuggerEnable(), HCTools.getApplicationSuffix(context));
                INSTANCE.context = context;

                // Any Throwable from IM setup is only logged, and if initIm throws, startImService
                // is skipped.
                try {
                    L.d("[HCSDK] init, config: " + INSTANCE.config.toString());
                    // 【初始化Im】
                    INSTANCE.initIm(context, INSTANCE.config);
                    // 【拉起IM核心Service】
                    INSTANCE.startImService(context);
                } catch (Throwable e) {
                    L.e("[HCSDK] init", e);
                }
            }
        });
    }

    private void initIm(Context context, HCConfig config) {
        // 初始化Host配置信息
        HCPrefUtils.setHost(context, config.getHostMap());
        // 初始化埋点工具
        QuillHelper.init(context);
        // 初始化连接器
        initConnector(context, config);
        // 初始化登录
        HCLogin.init(context, config.getResource());
    }

    private void initConnector(Context context, HCConfig config) {
        // fillStoreConfig later parses this stored string with JSONObject, so restoring works only
        // if config.toString() yields a JSON object that HCConfig.fill accepts.
        HCPrefUtils.setConfig(context, config.toString());
        ConnState.initConnState(context);
        // 初始化ping back
        PingbackStore.INSTANCE.init(context);

        // 初始化连接
        Connector.INSTANCE.init(context, config.getServiceName(), config.isDebuggerEnable());
    }

    private void startImService(Context context) {
        L.d("[HCSDK] start imservice: ", android.os.Process.myPid() +
                " - " + android.os.Process.myTid());
        // A failure to start the service is logged and swallowed, so init never sees it.
        try {
            Intent intent = new Intent(context, IMService.class);
            context.startService(intent);
        } catch (Exception e) {
            L.d("[HCSDK] IMService isn't registered in androidManifest.");
            e.printStackTrace();
        }
    }

    /**
     * @param context 上下文
     * @return boolean
     */
    private boolean isInvalidProcess(Context context) {
        // 检测服务进程是否在调用SDK的进程
        String processName = INSTANCE.getSdkProcessName(context);
        L.i("[HCSDK] isInvalidProcess, name: " + processName);
        // Returns true when the calling process differs from the SDK process name, which defaults
        // to the package name.
        return !HCTools.isSameProcess(context, processName);
    }

    public String getSdkProcessName(Context context) {
        // Lazy fallback: with no configured name, the package name is cached, for example
        // "com.example.app" for that app's main process.
        if (TextUtils.isEmpty(sdkProcessName)) {
            sdkProcessName = context.getApplicationContext().getPackageName();
        }
        return sdkProcessName;
    }

    public Context getSDKContext() {
        return context;
    }

    public HCConfig getConfig() {
        return config;
    }

    public ExecutorService getExecutor() {
        // The first call fixes the choice between the config's executor and a new cached pool, and
        // later config changes do not replace it.
        if (executor == null) {
            if (config != null && config.getExecutors() != null) {
                executor = config.getExecutors();
            } else {
                executor = Executors.newCachedThreadPool(new ThreadFactory() {

                    private AtomicInteger index = new AtomicInteger(0);

                    @Override
                    public Thread newThread(Runnable r) {
                        // newThread is called only after the pool has been created and assigned to
                        // executor, so the cast reads this same pool and logs its stats each time
                        // a thread is added.
                        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) executor;
                        L.e("[KEPLER_TP_STANDARD] tasks = " + threadPool.getTaskCount()
                                + ", actives = " + threadPool.getActiveCount()
                                + ", largest pool size =" + threadPool.getLargestPoolSize());
                        // Threads are numbered from zero: kepler-standard-0, kepler-standard-1,
                        // and so on.
                        return new Thread(r, "kepler-standard-" + index.getAndIncrement());
                    }
                });
            }
        }
        return executor;
    }

    public ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null) {
            if (config != null && config.getScheduledExecutors() != null) {
                scheduledExecutor = config.getScheduledExecutors();
            } else {
                // The default scheduled pool keeps two core threads.
                scheduledExecutor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
                    private AtomicInteger index = new AtomicInteger(0);

                    @Override
                    public Thread newThread(Runnable r) {
                        // ScheduledThreadPoolExecutor extends ThreadPoolExecutor, so this cast
                        // matches the pool built above.
                        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) scheduledExecutor;
                        L.e("[KEPLER_TP_SCHEDULE] tasks = " + threadPool.getTaskCount()
                                + ", actives = " + threadPool.getActiveCount()
                                + ", largest pool size =" + threadPool.getLargestPoolSize());
                        return new Thread(r, "kepler-scheduled-" + index.getAndIncrement());
                    }
                });
            }
        }
        return scheduledExecutor;
    }

    public boolean hasInit() {
        // Reads only the service name, so this can be true as soon as a config with a name is set,
        // before the async setup in init has finished.
        return !TextUtils.isEmpty(config.getServiceName());
    }

    // 从sp中读取config，填充config实例
    public boolean fillStoreConfig(Context context) {
        try {
            L.d("[HCSDK] try to fillStoreConfig");
            String configJson = HCPrefUtils.getConfig(context);
            if (!TextUtils.isEmpty(configJson)) {
                // Replaces the whole current config with the stored one, including any config
                // passed to init.
                config = HCConfig.fill(new JSONObject(configJson));

                L.d("[HCSDK] fillStoreConfig with sp.");
                // Returns true only if the restored config has a service name. An empty preference
                // returns false and leaves the config untouched, and a parse error before the
                // assignment does the same.
                return !TextUtils.isEmpty(config.getServiceName());
            }
        } catch (Exception e) {
            L.e("[HCSDK] fillStoreConfig, error: " + e.getMessage());
        }

        return false;
    }
}
