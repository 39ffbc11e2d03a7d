package com.iqiyi.vr.pushmessage;

import com.iqiyi.commom.KPush;
import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;

/** Starts or stops the app's push (the push SDK and its IM channel) as the engine asks. */
public class PushNotifictationMessagehandler {

    private static final String TAG = "PushNotifictationMessagehandler";
    /** The app's id at the push server (a placeholder, as the other vendor credentials). */
    private static final int PUSH_APP_ID = 1;
    private static final PushNotifictationMessagehandler INSTANCE = new PushNotifictationMessagehandler();

    public static PushNotifictationMessagehandler getInstance() {
        return INSTANCE;
    }

    public void init(boolean init) {
        Logger.i(TAG, "init: " + init);
        if (init) {
            KPush.INSTANCE.init(VRApplication.getInstance(), PUSH_APP_ID);
        } else {
            KPush.INSTANCE.stop();
        }
    }
}
