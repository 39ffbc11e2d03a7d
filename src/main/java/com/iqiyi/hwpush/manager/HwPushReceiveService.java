package com.iqiyi.hwpush.manager;

import android.content.Context;

import com.iqiyi.pushsdk.UniPushMessageReceiver;

/** The Huawei push channel of the push SDK. */
public final class HwPushReceiveService {

    private HwPushReceiveService() {
    }

    /** A click on a Huawei notification: its content goes to the app's push receiver. */
    public static void sendNotificationMsgClick(Context context, String content) {
        UniPushMessageReceiver.send(context, UniPushMessageReceiver.TYPE_CLICKED, "huawei", content, 0);
    }
}
