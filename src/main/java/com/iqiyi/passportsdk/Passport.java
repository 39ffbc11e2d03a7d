/*
 * Public entry point that builds on PL's startup. It decides whether the caller runs in the app's
 * main process by comparing the package name with the process name, then runs PL's initialization.
 * Only in the main process does it also register the mdevice and extra HTTP API interfaces, start
 * the two UI modules, and raise the shared init state from the 2 that PL sets to 3. The deprecated
 * getters forward to PL.
 */
package com.iqiyi.passportsdk;

import android.content.Context;

import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.mdevice.IMdeviceApi;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.pexui.PEUI;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.pui.PLUI;

import org.velreren.android.video.ui.account.extraapi.IPassportExtraApi;

/**
 * 外部入口类.
 */
public final class Passport extends PL {

    private Passport() {
    }

    /**
     * 初始化
     * @param context
     * @param config
     */
    public static void init(Context context, PassportConfig config) {
        // Passes null for both the global callback and the process name, so the current process
        // name is looked up below.
        init(context, config, null, null);
    }

    public static void init(Context context, PassportConfig config, PassportCallback callback, String processName) {
        // processName为空时取当前进程的包名，否则为application初始化使用的包名
        if (PBUtils.isEmpty(processName)) {
            processName = PBUtils.getCurrentProcessName(context);
        }

        boolean isMainProcess = context.getPackageName().equals(processName);
        // PL.init runs first because it performs the base initialization and registers
        // IPassportApi; the extra API and UI setup follows it.
        PL.init(context, config, callback, isMainProcess);
        if (isMainProcess) {
            addHttpApi(IMdeviceApi.class);
            addHttpApi(IPassportExtraApi.class);
            PLUI.init();
            PEUI.init();
            PL.sInitState = 3;
        }
    }

    /**
     * replaced by {@link PL#app()}
     */
    @Deprecated
    public static Context getApplicationContext() {
        return PL.app();
    }

    /**
     * replaced by {@link PL#user()}
     */
    @Deprecated
    public static UserInfo getCurrentUser() {
        return PL.user();
    }

}
