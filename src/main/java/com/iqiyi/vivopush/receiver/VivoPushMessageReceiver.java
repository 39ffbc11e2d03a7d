package com.iqiyi.vivopush.receiver;

import android.content.Context;

import com.iqiyi.pushsdk.UniPushMessageReceiver;

/** The vivo push channel of the push SDK. */
public final class VivoPushMessageReceiver {

    private VivoPushMessageReceiver() {
    }

    /** A click on a vivo notification: its data goes to the app's push receiver. */
    public static void sendNotificationMsgClick(Context context, String data) {
        UniPushMessageReceiver.send(context, UniPushMessageReceiver.TYPE_CLICKED, "vivo", data, 0);
    }
}
