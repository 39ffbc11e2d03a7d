/*
 * Routes push events through one app-local broadcast: send packs the type, channel, data and task
 * id into an Intent with ACTION, and onReceive, in the subclass the app registers, reads them back
 * and calls the abstract callback that matches the type. Senders and receiver share only the extra
 * keys and the TYPE_ constants, so both sides must use the same strings.
 */
package com.iqiyi.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's receiver of every push channel (vendor pushes, the IM channel): the channels send
 * their events here ({@link #send}), and onReceive hands each to the callback of its kind.
 */
public abstract class UniPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.iqiyi.pushsdk.PUSH_EVENT";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_ARRIVED = "arrived";
    public static final String TYPE_CLICKED = "clicked";
    public static final String TYPE_PEC = "pec";
    public static final String TYPE_IM = "im";

    /** Sends one event of a channel (sdkType: "huawei", "vivo", "TIGASE_PUSH" ...) to the app's receiver. */
    public static void send(Context context, String type, String sdkType, String data, long taskId) {
        // setPackage limits the broadcast to this app's own receivers; the task id is read back
        // only for TYPE_IM events.
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("type", type).putExtra("sdk", sdkType).putExtra("data", data).putExtra("task_id", taskId));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        String data = intent.getStringExtra("data");
        String sdkType = intent.getStringExtra("sdk");
        // String.valueOf turns a missing type into "null", which matches no case and falls to
        // default instead of throwing in the switch.
        switch (String.valueOf(intent.getStringExtra("type"))) {
            case TYPE_MESSAGE:
                onMessage(context, data, sdkType);
                break;
            case TYPE_ARRIVED:
                onNotificationArrived(context, data, sdkType);
                break;
            case TYPE_CLICKED:
                onNotificationClicked(context, data, sdkType);
                break;
            case TYPE_PEC:
                onPECMsgReceived(context, data, sdkType);
                break;
            case TYPE_IM:
                // The IM path always passes 0 as sendIdError, and 0 as the task id when the extra
                // is missing.
                onIMPush(context, 0, data, intent.getLongExtra("task_id", 0));
                break;
            default:
                break;
        }
    }

    public abstract void onMessage(Context context, String msg, String sdkType);

    public abstract void onNotificationArrived(Context context, String msg, String sdkType);

    public abstract void onNotificationClicked(Context context, String msg, String sdkType);

    public abstract void onPECMsgReceived(Context context, String msg, String type);

    public abstract void onIMPush(Context context, int sendIdError, String data, long taskId);
}
