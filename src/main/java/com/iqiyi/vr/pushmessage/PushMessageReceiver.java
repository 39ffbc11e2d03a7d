/*
 * Turns push callbacks into app actions. An IM push reaches onIMPush and is only posted as a local
 * notification. A tap on that notification broadcasts GET_MEG_ACTION back to onReceive, while a
 * tap on a push-SDK notification arrives at onNotificationClicked. Both tap paths work out whether
 * the app is in the foreground, in the background or not running, bring it forward or launch it,
 * and pass the message's exinfo with that state code to PushMessageService.onMessage.
 */
package com.iqiyi.vr.pushmessage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.iqiyi.pushsdk.UniPushMessageReceiver;
import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;

public class PushMessageReceiver extends UniPushMessageReceiver {

    private static final String TAG = "PushMessageReceiver";

    /**
     * These are the app-state codes passed as the third argument of PushMessageService.onMessage.
     */
    private static final int NotStarted = 0;
    private static final int Background = 1;
    private static final int Foreground = 2;

    /**
     * Sets the state from isForeground alone. A clicked message whose app is in the background is
     * brought forward; if no task is found, the app is launched and reported as NotStarted. Only
     * clicked messages are forwarded to PushMessageService, and an unclicked one becomes a local
     * notification.
     */
    public void handlePushMessage(Context context, String message, boolean isClicked) {

        Logger.i(TAG, "vr.qy: handlePushMessage" + message);

        int appState = NotStarted;

        if (DeviceUtils.isForeground(VRApplication.getInstance().getApplicationContext())) {
            appState = Foreground;
            Logger.i(TAG, "vr.qy: app isForeground");

        } else {
            appState = Background;
            Logger.i(TAG, "vr.qy: app isBackground");

            if (isClicked) {
                if (!DeviceUtils.moveToForeground()) {
                    appState = NotStarted;
                    DeviceUtils.startVRActivity();
                }
            }
        }

        if (isClicked) {
            PushMessageService.getInstance().onMessage(0,
                    DeviceUtils.getExinfoFromJson(message),
                    appState);
        } else {
            DeviceUtils.pushNotification(message);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every exception is caught and printed, so a bad message cannot escape the broadcast
        // callback.
        try {
            // The base receiver handles the intent first. Only GET_MEG_ACTION broadcasts, which
            // come from the tap intents of pushNotification, are processed further here.
            super.onReceive(context, intent);
            Logger.i(TAG,"vr.qy: onReceive "+"Intent="+intent.toString()+"  intent.getAction() = "+ intent.getAction() +
                    "  intent.getExtras() = "+ intent.getExtras());
            if (null != intent && null != intent.getAction() && intent.getAction().equals(DeviceUtils.GET_MEG_ACTION)) {

                String msg = intent.getStringExtra(DeviceUtils.PUSH_MSG);

                Logger.i(TAG, "vr.qy: onReceive msg=" + msg);

                int appState = NotStarted;

                // Unlike handlePushMessage, this path first checks PushMessageService.isAppLaunch.
                // When that is false, the app is launched without looking at its tasks.
                if(PushMessageService.isAppLaunch) {
                    if (DeviceUtils.isForeground(VRApplication.getInstance().getApplicationContext())) {
                        appState = Foreground;
                        Logger.i(TAG, "vr.qy: app isForeground");
                    } else {
                        appState = Background;
                        Logger.i(TAG, "vr.qy: app isBackground");
                        // A click that has to launch the app counts as NotStarted: its exinfo waits
                        // until the engine asks, as the launch clears the intent info.
                        if (!DeviceUtils.moveToForeground()) {
                            appState = NotStarted;
                            DeviceUtils.startVRActivity();
                        }
                    }
                } else {
                    Logger.i(TAG, "vr.qy: app not start");
                    DeviceUtils.startVRActivity();
                    appState = NotStarted;
                }

                PushMessageService.getInstance().onMessage(0,
                        DeviceUtils.getExinfoFromJson(msg),
                        appState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs; messages on this channel are neither shown nor forwarded.
     */
    @Override
    public void onMessage(Context context, String msg, String sdkType) {
        Log.d(TAG, "onMessage = " + msg+" sdkType"+sdkType);
    }

    @Override
    public void onNotificationArrived(Context context, String msg, String sdkType) {
        Log.d(TAG, "onNotificationArrived = " + msg+" sdkType"+sdkType);
    }

    /**
     * The push SDK has already shown this notification, so its tap is handled as a click right
     * away.
     */
    @Override
    public void onNotificationClicked(Context context, String msg, String sdkType) {
        Log.d(TAG, "onNotificationClicked = " + msg+" sdkType"+sdkType);

        handlePushMessage(context, msg, true);
    }

    @Override
    public void onPECMsgReceived(Context context, String msg, String type) {

        Log.d(TAG, "onPECMsgReceived, pec channel msg is: " + msg
                + " , pecType is: " + type);

    }

    /**
     * The payload goes through handlePushMessage as unclicked, so it is shown as a notification
     * whose tap later returns through onReceive.
     */
    @Override
    public void onIMPush(Context context, int sendIdError, String data, long taskId) {
        Log.d(TAG, "onIMPush, msg is: " + data);

        handlePushMessage(context, data, false);
    }

}
