/*
 * Static entry points that start the passport SDK and its supporting libraries, refresh the
 * signed-in user, and open login, lite-login and password screens. initPassport must run before
 * the rest, and the first PassportService.getInstance call reaches it. It sets up networking,
 * image loading, global context holders, both module managers and the passport database, then
 * registers the passport module under the name "passport". Login results come back through
 * PassportService, which forwards them to its registered PassportLoginCallback.
 */
package com.iqiyi.vr.passport;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportLazyInitializer;
import com.iqiyi.passportsdk.PassportModule;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.PsdkStatic;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PayUserHelper;
import com.iqiyi.psdk.base.utils.PBModules;
import com.iqiyi.vr.passport.init.PassportInit;
import com.velreren.net.adapter.NetworkManager;
import com.velreren.vr.log.Logger;

import java.util.List;

import net.okhttp.adapter.OkHttpNetworkInitiator;
import net.okhttp.adapter.OkHttpNetworkOperator;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.constant.ApplicationContext;
import org.velreren.basecore.db.EndRegister;
import org.velreren.basecore.imageloader.ImageLoader;
import org.velreren.basecore.imageloader.ImageLoaderConfig;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.context.QyContext;
import org.velreren.video.module.ModuleRegisterpassport;
import org.velreren.video.module.ModuleRegisterpassport_extra;
import org.velreren.video.module.api.passport.IPassportApiV2;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleManager;

public class PassportManager {
    private static String TAG = "PassportManager";

    private static Application appContext;

    /**
     * Steps run in a fixed order: HTTP stack, image loader, global context holders, module
     * managers, database, PassportInit, the queued lazy initializer, fingerprint, and finally
     * module registration. ApplicationContext.app, set below, is what QiyiVRClient uses to start
     * its web view.
     */
    public static void initPassport(Application applicationContext) {
        appContext = applicationContext;
        Logger.i(TAG, "PassportManager start init");
        initHttpLib(applicationContext);
        Logger.i(TAG, "PassportManager initHttpLib");
        initImageLoader(applicationContext);
        ApplicationContext.app = applicationContext;
        QyContext.bindContext(applicationContext);
        PsdkStatic.sAppContext = applicationContext;
        initModuleManager(applicationContext, applicationContext);
        Logger.i(TAG, "PassportManager initModuleManager");
        initDateBase(applicationContext);
        PassportInit.init(applicationContext);
        Logger.i(TAG, "PassportManager PassportInit");
        // Lazy initialization is posted to a job queue, so it may finish after this method
        // returns.
        initPassportInternal(applicationContext);
        Logger.i(TAG, "PassportManager initPassportInternal");
        Logger.i(TAG, "PassportManager updateUserInfo");
        PBModules.getFingerPrint();
        Logger.i(TAG, "PassportManager getFingerPrint");
        // Registered under the name "passport" as the last step, after every dependency above is
        // set up.
        ModuleManager.getInstance().registerModule("passport", PassportModule.get());
        Logger.i(TAG, "PassportManager registerModule");
    }

    /**
     * The v2 manager is initialized with the package name. The legacy manager is hooked to the
     * application lifecycle and told whether this is the host process, judged by process name. The
     * registrar classes then add the passport modules for the current process name.
     */
    private static void initModuleManager(Context application, Application hostApplication) {
        String packageName = application.getPackageName();
        String processName = getProcessName(application);
        Logger.i(TAG, "PassportManager initModuleManager :" + packageName + " | " + processName);
        ModuleManager.getInstance().setUseEventMetroForBiz(true);
        org.velreren.video.module.v2.ModuleManager.init(application, packageName);
        ModuleManager.getInstance().registerLifecycle(hostApplication);
        ModuleManager.getInstance()
                .init(hostApplication, packageName, isHostProcess(application, processName), 5, true);

        ModuleRegisterpassport.registerModules(application, processName);
        ModuleRegisterpassport_extra.registerModules(application, processName);
    }

    /**
     * Matches this process's pid against the running app processes; returns null when the system
     * list is null or holds no matching entry.
     */
    public static String getProcessName(Context cxt) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                return proInfo.processName;
            }
        }
        return null;
    }

    /**
     * True only on an exact match, e.g. process "com.app" with package "com.app"; "com.app:push"
     * or a null name gives false.
     */
    private static boolean isHostProcess(Context context, String processName) {
        return TextUtils.equals(processName, context.getPackageName());
    }

    private static void initDateBase(Application applicationContext) {
        PassportInit.initDB(applicationContext);
        // Constructed for its side effects; the instance is not kept.
        new EndRegister(applicationContext);
    }

    /**
     * Authenticates and refreshes user info; on success it renews the auth cookie, using the
     * cookie current at that moment. A failure reply from either request opens the re-login guide
     * with the server message and code, while network errors are only logged.
     */
    public static void updateUserInfo(final Context context) {
        Logger.d(TAG, "updateUserInfo");
        Passport.authAndUpdateUserInfo(new RequestCallback() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "updateUserInfo::onSuccess");
                Passport.renewAuthcookie(PassportUtils.getAuthcookie(), new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.d(TAG, "renewAuthcookie::onSuccess");
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        GuideReLoginActivity.show(context, msg, code);
                        Logger.d(TAG, "renewAuthcookie::onFailed" + msg + "code : " + code);
                    }

                    @Override
                    public void onNetworkError() {
                        Logger.d(TAG, "renewAuthcookie::onNetworkError");
                    }
                });
            }

            @Override
            public void onFailed(String code, String msg) {
                GuideReLoginActivity.show(context, msg, code);
                Logger.d(TAG, "updateUserInfo::onFailed" + msg + "code : " + code);
            }

            @Override
            public void onNetworkError() {
                Logger.d(TAG, "updateUserInfo::onNetworkError");
            }
        });
        // These run right after the request is issued, not from its callbacks.
        storeFingerPrint();
        ModuleManager.getInstance().getPassportModule().sendDataToModule(PassportExBean.obtain(223));
    }

    public static void storeFingerPrint() {
    }

    public static class PassportUserInfoChange {
        public String info = "user info changed.";
    }

    public static void logout() {
        Passport.logout();
    }

    /**
     * Every value is a separate module query. Thread.dumpStack then prints the caller's stack
     * trace to standard error, showing who asked.
     */
    public static void printUserInfo() {
        Logger.d(TAG, "printUserInfo : " + Passport.isLogin() + ", " + PassportUtils.getUserName() + ", " +
                PassportUtils.getUserId() + ", " + PassportUtils.getUserPhone() + ", " + PassportUtils.getUserIcon() +
                ", " + PassportUtils.isVipValid() + ", " + PassportUtils.getVipDeadline());


        Logger.d(TAG, "printUserInfo 2 : " + PassportUtils.isTaiwanVip() + ", " + PassportUtils.isMainlandVip() + ", " +
                PassportUtils.isBaiyinVip() + ", " + PassportUtils.isHuangjinVip() + ", " + PassportUtils.isBaijinVip() + ", " +
                PassportUtils.isVipSuspendedNow() + ", " + PassportUtils.isVipSuspendedForever() + ", " + PassportUtils.isVipExpired() + ", " +
                PassportUtils.isVipValid());
        Thread.dumpStack();
    }

    /**
     * Does nothing when already logged in. The lite-login result string is mapped: "success" and
     * "cancel" reach PassportService, which reports true or false to its callback; any other value
     * is dropped.
     */
    public static void toLogin() {
        if (!PassportUtils.isLogin()) {
            org.velreren.video.module.v2.ModuleManager
                    .getModule("passport", IPassportApiV2.class)
                    .openLiteWithSuccessCancelCallback(null, new Bundle(), new Callback() {
                        @Override
                        public void onSuccess(Object data) {
                            if ("success".equals(data)) {
                                PassportService.getInstance().openLiteWithSuccessCallback();
                            } else if ("cancel".equals(data)) {
                                PassportService.getInstance().openLiteWithCancelCallback();
                            }
                        }
                    });
        }
    }

    /**
     * Opens the lite login activity; nothing happens when already logged in.
     */
    public static void toLogin(Context context) {
        if (!PassportUtils.isLogin()) {
            Log.i(TAG, "isLogin: " + PassportUtils.isLogin());
            LiteAccountActivity.show(context, 1);
        }
    }

    /**
     * The result returns to the calling activity's onActivityResult with requestCode; skipped
     * entirely when already logged in.
     */
    public static void toLogin(Activity activity, int requestCode) {
        if (!PassportUtils.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(activity, PhoneAccountActivity.class);
            intent.putExtra("actionid", 1);
            intent.putExtra("loginType", -1);
            intent.putExtra("toastLoginFailed", false);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same account screen as the result-based toLogin, but with actionid 15, no login check and no
     * result requested.
     */
    public static void toModifyPassword(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PhoneAccountActivity.class);
        intent.putExtra("actionid", 15);
        intent.putExtra("loginType", -1);
        intent.putExtra("toastLoginFailed", false);
        context.startActivity(intent);
    }

    public static void updateUserInfoAfterPay() {
        PayUserHelper.updateUserInfoAfterPay();
    }

    private static void initHttpLib(Context context) {
        OkHttpNetworkInitiator okHttpNetworkInitiator = new OkHttpNetworkInitiator();
        okHttpNetworkInitiator.init(context);

        // The operator shares the client the initiator just built.
        NetworkManager.getInstance().networkOperate(new OkHttpNetworkOperator(okHttpNetworkInitiator.getOkHttpClient()))
                .networkInit(okHttpNetworkInitiator).init(context);
    }

    protected static void initImageLoader(Context context) {
        // Builder defaults are used unchanged.
        ImageLoaderConfig loaderConfig = new ImageLoaderConfig.ImageLoaderConfigBuilder(context).build();
        ImageLoader.init(loaderConfig);
    }

    private static void initPassportInternal(final Context context) {
        // Queued under the tag "initPassport".
        JobManagerUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                PassportLazyInitializer.init();
            }
        }, "initPassport");
    }

}
