/*
 * Static entry point of the passport SDK base. init stores the application context, config and
 * callback, registers the IPBAPI proxy and loads the cached user from config.cache. The accessors
 * read these fields, and before init the config getters and app() return null. addHttpApi turns
 * each API interface into a dynamic proxy whose calls become requests; getHttpApi looks the proxy
 * up by interface. Login and logout calls go straight to PBLoginMgr. A single static receiver
 * turns local logout pushes into passive logouts.
 */
package com.iqiyi.psdk.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.external.IClient;
import com.iqiyi.passportsdk.external.IContext;
import com.iqiyi.passportsdk.external.IUIConfig;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.external.http.IHttpProxy;
import com.iqiyi.passportsdk.http.HttpRequestFactory;
import com.iqiyi.passportsdk.http.PBHttpProxy;
import com.iqiyi.passportsdk.internal.UserManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.psdk.base.iface.IPBAPI;
import com.iqiyi.psdk.base.login.PBLoginMgr;
import com.iqiyi.psdk.base.utils.PBUtils;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The passport SDK base: holds the host's config and callback, the current user, and the HTTP
 * APIs, which are annotated interfaces turned into requests by HttpRequestFactory.
 */
public class PB {
    /** Action of the local broadcast that tells this device it was logged out by the server. */
    public static final String ACTION_LOGOUT_PUSH = "com.iqiyi.passportsdk.ACTION_LOGOUT_PUSH";
    /** 0 not initialised, 1 base, 2 PL in the main process, 3 Passport in the main process. */
    public static int sInitState = 0;
    /**
     * Set only through setContext, which prefers the application context.
     */
    private static Context sContext;
    private static PassportConfig sConfig;
    private static PassportCallback sCallback;
    /**
     * Treated as the main process until init says otherwise.
     */
    private static boolean sMainProcess = true;
    /**
     * Fallback proxy, created lazily under getHttpProxy's lock and then shared.
     */
    private static IHttpProxy sDefaultProxy;
    /**
     * At most one receiver is registered at a time.
     */
    private static BroadcastReceiver sLogoutPushReceiver;
    /**
     * Keyed by API interface; each value is a proxy implementing that interface, and the
     * concurrent map allows lookups from any thread.
     */
    private static final Map<Class<?>, Object> HTTP_APIS = new ConcurrentHashMap<>();

    protected PB() {
    }

    /**
     * An empty process name is looked up; the process is main only when its name equals the
     * package name, e.g. "com.example.app:push" gives false.
     */
    public static void init(Context context, PassportConfig config, PassportCallback callback, String processName) {
        if (PBUtils.isEmpty(processName)) {
            processName = PBUtils.getCurrentProcessName(context);
        }
        init(context, config, callback, context.getPackageName().equals(processName));
    }

    /** May run more than once (the host inits PB and Passport with one config); the last wins. */
    public static void init(Context context, PassportConfig config, PassportCallback callback, boolean isMainProcess) {
        // The context is set first because later steps, such as loading the user, may read it
        // through app().
        setContext(context);
        sConfig = config;
        sCallback = callback;
        sMainProcess = isMainProcess;
        // Re-adding IPBAPI on a second init replaces its proxy with an equivalent new one.
        addHttpApi(IPBAPI.class);
        // Only raises the state: a 3 left by an earlier Passport init stays 3 when PB.init runs
        // again.
        if (sInitState < 1) {
            sInitState = 1;
        }
        // config must not be null here, since its cache is read.
        UserManager.getInstance().loadCurrentUser(config.cache);
    }

    public static void setContext(Context context) {
        if (context != null) {
            // Keeping the application context avoids holding an activity in a static field.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context app() {
        return sContext;
    }

    public static IClient client() {
        // Null until init has stored a config.
        return sConfig == null ? null : sConfig.client;
    }

    public static IContext getter() {
        return sConfig == null ? null : sConfig.getter;
    }

    public static IUIConfig uiConfig() {
        return sConfig == null ? null : sConfig.uiConfig;
    }

    public static PassportCallback callback() {
        return sCallback;
    }

    public static synchronized IHttpProxy getHttpProxy() {
        // A host-supplied proxy always wins; the default is used only when none is configured.
        if (sConfig != null && sConfig.httpProxy != null) {
            return sConfig.httpProxy;
        }
        if (sDefaultProxy == null) {
            sDefaultProxy = new PBHttpProxy();
        }
        return sDefaultProxy;
    }

    public static boolean isMainProcess() {
        return sMainProcess;
    }

    public static UserInfo user() {
        return UserManager.getInstance().getCurrentUser();
    }

    public static boolean isLogin() {
        // Only the LOGIN status counts as logged in.
        return user().getUserStatus() == UserInfo.USER_STATUS.LOGIN;
    }

    public static void addHttpApi(Class<?> api) {
        // Each call on the proxy is answered by createDefaultHttpRequest with the called method
        // and its arguments; adding the same interface again replaces the earlier proxy.
        HTTP_APIS.put(api, Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> HttpRequestFactory.createDefaultHttpRequest(method, args)));
    }

    /** Null for an API not added in this process. */
    @SuppressWarnings("unchecked")
    public static <T> T getHttpApi(Class<T> api) {
        // The unchecked cast holds because addHttpApi built the stored proxy to implement the key
        // interface.
        return (T) HTTP_APIS.get(api);
    }

    public static IPBAPI getBaseApi() {
        return getHttpApi(IPBAPI.class);
    }

    public static void logout() {
        // The defaults along the chain are an active logout that does not save the validate token.
        logout(true);
    }

    /** @param isActive the user asked for it (counts against silent interflow login) */
    public static void logout(boolean isActive) {
        logout(isActive, false);
    }

    public static void logout(boolean isActive, boolean saveValidateToken) {
        PBLoginMgr.getInstance().logout(isActive, saveValidateToken);
    }

    public static void loginByAuth(String authcookie, RequestCallback callback) {
        PBLoginMgr.getInstance().loginByAuth(authcookie, callback);
    }

    public static void loginByAuthReal(String authcookie, boolean fromLogin, String btype, boolean isNewUser, RequestCallback callback) {
        PBLoginMgr.getInstance().loginByAuthReal(authcookie, fromLogin, btype, isNewUser, callback);
    }

    public static void authentication(boolean is2g3g, RequestCallback callback) {
        PBLoginMgr.getInstance().authentication(is2g3g, callback);
    }

    public static void authAndUpdateUserInfo(RequestCallback callback) {
        PBLoginMgr.getInstance().authAndUpdateUserInfo(callback);
    }

    public static void renewAuthcookie(String authcookie, RequestCallback callback) {
        PBLoginMgr.getInstance().renewAuthcookie(authcookie, callback);
    }

    /** While registered, a logout push logs this device out (passively). */
    public static void registerLogoutPushReceiver(Activity activity) {
        // Unregisters first, so repeated calls never leave an older receiver listening.
        unRegisterLogoutPushReceiver();
        sLogoutPushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A push while nobody is logged in does nothing; false marks the logout as
                // passive.
                if (isLogin()) {
                    logout(false);
                }
            }
        };
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .registerReceiver(sLogoutPushReceiver, new IntentFilter(ACTION_LOGOUT_PUSH));
    }

    public static void unRegisterLogoutPushReceiver() {
        // Does nothing when no receiver is registered or the context was never set.
        if (sLogoutPushReceiver != null && sContext != null) {
            LocalBroadcastManager.getInstance(sContext).unregisterReceiver(sLogoutPushReceiver);
            sLogoutPushReceiver = null;
        }
    }
}
