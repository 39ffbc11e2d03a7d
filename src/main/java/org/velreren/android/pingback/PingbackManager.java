package org.velreren.android.pingback;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;
import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.executor.PingbackExecutorFactory;
import org.velreren.android.pingback.interceptor.PingbackPrevent;
import org.velreren.android.pingback.internal.PingbackProperties;
import org.velreren.android.pingback.internal.PrivacyCheckerUtils;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.logger.PingbackTrace;
import org.velreren.android.pingback.internal.schema.SchemaManager;
import org.velreren.android.pingback.internal.utils.ExceptionUtil;
import org.velreren.android.pingback.logger.IPingbackLogger;
import org.velreren.android.pingback.params.StringParamGetter;
import org.velreren.android.pingback.privacy.PrivacyChecker;

public class PingbackManager {
    private static final String TAG = "PingbackManager.";
    private static InitChecker sChecker;
    private static PingbackPrevent sPrevent;
    private static String sDefaultBizKey;
    private static volatile boolean sInitialized;

    static {
        // Runs once at class load, before any setter here can be traced.
        PingbackTrace.startup();
    }

    private PingbackManager() {
    }

    /**
     * Set a default biz key.
     *
     * NOTE: Once a default biz key is set, setting a different one is rejected.
     */
    public static void setDefaultBizKey(String defaultBizKey) {
        // The same key may be set again. Once a key is set, any different value, null included, is
        // rejected and the first key is kept, so the key cannot be cleared.
        if (sDefaultBizKey != null && !sDefaultBizKey.equals(defaultBizKey)) {
            ExceptionUtil.handle(TAG, new UnsupportedOperationException(
                            "DefaultBizKey already set! " + sDefaultBizKey));
            PingbackTrace.on("setKeyAgain", defaultBizKey);
            return;
        }
        sDefaultBizKey = defaultBizKey;
        PingbackTrace.on("setKey", defaultBizKey);
    }

    /**
     * Gets Default Biz Key.
     * Returns "default" when Default Biz Key not set.
     */
    public static String getDefaultBizKey() {
        // Until a key is set, every delegating method here targets the manager registered under
        // "default".
        return sDefaultBizKey == null ? "default" : sDefaultBizKey;
    }

    /**
     * start sending pingbacks normally.
     *
     * You can stop with {@link #stop()} later.
     */
    public static void start() {
        getDefault().start();
    }

    /**
     * stop sending pingbacks normally.
     * You are able to continue pingback process with {@link #start()} later.
     */
    public static void stop() {
        getDefault().stop();
    }

    static IPingbackManager getDefault() {
        return PingbackManagerFactory.requirePingbackManager(getDefaultBizKey());
    }

    /**
     * Get pingback context for this manager.
     * Please use {@link #getParameterDelegate()} instead.
     */
    @Deprecated
    public static PingbackContext getPingbackContext() {
        return getDefault().getPingbackContext();
    }

    public static ParameterDelegate getParameterDelegate() {
        return getDefault().getParameterDelegate();
    }

    /**
     * Get application context for Pingback.
     */
    public static Context getApplicationContext() {
        // Runs the checker first so the holder can have a context when setup is lazy.
        ensureInitialization();
        return PingbackContextHolder.getContext();
    }

    /**
     * Add global parameter for all of your pingbacks.
     * @param name The key of parameter.
     * @param value The value of parameter.
     *
     * @see #removeGlobalParameter(String)
     */
    public static void addGlobalParameter(String name, String value) {
        getDefault().addGlobalParameter(name, value);
    }

    /**
     * Add global parameter for all of your pingbacks.
     * @param name The key of parameter.
     * @param getter Used to obtain this global parameter when sending pingback.
     *
     * @see #removeGlobalParameter(String)
     */
    public static void addGlobalParameter(String name, StringParamGetter getter) {
        getDefault().addGlobalParameter(name, getter);
    }

    /**
     * Remove global parameter in pingback.
     * @param name The key of parameter.
     */
    public static void removeGlobalParameter(String name) {
        getDefault().removeGlobalParameter(name);
    }

    /**
     * Force triggers the configuration to update from the server.
     */
    public static void updateCloudConfigurations() {
        // A null response means the configuration is fetched from the server.
        getDefault().updateCloudConfigurations(null);
    }

    /**
     * Force triggers the configuration to update by response data.
     */
    public static void updateCloudConfigurations(JSONObject response) {
        getDefault().updateCloudConfigurations(response);
    }

    /**
     * Set schema test mode.
     * @param debugMode True if you are in debug model
     */
    public static void setSchemaTestMode(boolean debugMode) {
        SchemaManager.setTestMode(debugMode);
    }

    /**
     * Sets pingback host.
     */
    public static void setPingbackHost(String host) {
        // Null or empty hosts are rejected before they reach the properties.
        if (TextUtils.isEmpty(host)) {
            throw new IllegalArgumentException("Host should not be empty.");
        }
        PingbackProperties.setPingbackHost(host);
    }

    /**
     * Get pingback host.
     * @see #getBaseUrl()
     */
    public static String getPingbackHost() {
        // Returns the base URL, which need not equal the string passed to setPingbackHost().
        return getBaseUrl();
    }

    /**
     * Get pingback base url.
     */
    public static String getBaseUrl() {
        return PingbackProperties.getBaseUrl();
    }

    public static String getHttpsBaseUrl() {
        return PingbackProperties.getHttpsBaseUrl();
    }

    /**
     * Check pingback manager has been initialized
     */
    public static boolean isInitialized() {
        // Tests whether a manager exists for the current key, not the sInitialized flag.
        return PingbackManagerFactory.getPingbackManager(getDefaultBizKey())!=null;
    }

    /**
     * Runs the checker first so a lazily created manager can exist before the check. On failure it
     * reports through ExceptionUtil and the log and returns false; whether anything is thrown
     * depends on ExceptionUtil.
     */
    public static boolean checkInitializedOrThrow() {
        ensureInitialization();
        if (!isInitialized()) {
            ExceptionUtil.handle(TAG, new PingbackRuntimeException("PingbackManager has NOT bean INITIALIZED!"));
            PingbackLog.e(TAG, new PingbackRuntimeException("PingbackManager has NOT bean INITIALIZED!"));
            return false;
        }
        return true;
    }

    public static void registerPrivacyChecker(PrivacyChecker privacyChecker) {
        // A null checker is ignored and keeps the previous one.
        if (privacyChecker != null) {
            PrivacyCheckerUtils.setPrivacyChecker(privacyChecker);
        }
    }

    public static void registerInitChecker(InitChecker checker) {
        PingbackTrace.on("setInitChecker", "");
        // A null checker is ignored and keeps the previous one, though the call is still traced.
        if (checker != null) {
            sChecker = checker;
        }
    }

    static void setInitialized() {
        // The lock makes the "Initialized" log appear once; sInitialized is volatile, so the
        // unlocked fast path in ensureInitialization() sees the write.
        synchronized (PingbackManager.class) {
            if (!sInitialized) {
                PingbackLog.i(TAG, "Initialized");
                sInitialized = true;
            }
        }
    }

    /**
     * Returns at once when no checker is registered or setup is done. The lock only decides
     * whether to run the checker, and ensureInit() runs outside it, so two threads racing here may
     * both call it; ensureInit() must tolerate repeat calls.
     */
    public static void ensureInitialization() {
        if (sChecker == null) {
            return;
        }
        if (sInitialized) {
            return;
        }
        boolean needInit = false;
        synchronized (PingbackManager.class) {
            if (!sInitialized) {
                needInit = true;
            }
        }
        if (needInit) {
            PingbackLog.i(TAG, "Initializing with checker.");
            sChecker.ensureInit();
        }
    }

    /**
     * Unlike ensureInitialization(), this ignores sInitialized and runs the checker on every call.
     */
    public static void ensureDefaultInit() {
        if (sChecker == null) {
            return;
        }
        PingbackLog.i(TAG, "Init default with checker.");
        sChecker.ensureInit();
    }

    public static void setExecutorFactory(PingbackExecutorFactory factory) {
        PingbackExecutorUtil.setExecutorFactory(factory);
    }

    public static void setLogger(IPingbackLogger logger) {
        PingbackLog.setLogger(logger);
    }

    /**
     * Set default pingback prevent.
     */
    public static void setPrevent(PingbackPrevent prevent) {
        sPrevent = prevent;
        PingbackTrace.on("setPrevent", "");
    }

    /**
     * Get current pingback prevent.
     */
    public static PingbackPrevent getPrevent() {
        return sPrevent;
    }

    public static boolean prevent(Pingback pingback) {
        // With no prevent set, nothing is blocked; only blocked pingbacks are logged.
        if (sPrevent == null) {
            return false;
        }
        if (sPrevent.prevent(pingback)) {
            PingbackLog.d(TAG, "Pingback Prevent! " + pingback.toString());
            return true;
        }
        return false;
    }
}
