package com.iqiyi.vr.pushmessage;

import android.text.TextUtils;

import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;

/**
 * Hands the exinfo of a clicked push to the engine, which reads it as the app's intent info. A
 * click that had to start the app, or that comes before the engine asked for pushes
 * (SystemInfo.initPushService), waits here until the engine asks (checkCacheMsg); the launch of
 * the engine's activity would otherwise clear it.
 */
public class PushMessageService {

    private static final String TAG = "PushMessageService";
    private static final int NOT_STARTED = 0;
    private static final PushMessageService INSTANCE = new PushMessageService();

    /** True once the engine has asked for pushes; until then a click launches the app. */
    public static boolean isAppLaunch = false;

    private String cachedExinfo;

    public static PushMessageService getInstance() {
        return INSTANCE;
    }

    /** appState: 0 not started, 1 background, 2 foreground. */
    public synchronized void onMessage(int type, String exinfo, int appState) {
        Logger.i(TAG, "onMessage type: " + type + ", state: " + appState + ", exinfo: " + exinfo);
        if (TextUtils.isEmpty(exinfo)) {
            return;
        }
        if (isAppLaunch && appState != NOT_STARTED) {
            VRApplication.getInstance().setIntentInfo(exinfo);
        } else {
            cachedExinfo = exinfo;
        }
    }

    /** The engine asks for pushes: a waiting one becomes the intent info. */
    public synchronized void checkCacheMsg() {
        isAppLaunch = true;
        if (cachedExinfo != null) {
            Logger.i(TAG, "checkCacheMsg: " + cachedExinfo);
            VRApplication.getInstance().setIntentInfo(cachedExinfo);
            cachedExinfo = null;
        }
    }
}
