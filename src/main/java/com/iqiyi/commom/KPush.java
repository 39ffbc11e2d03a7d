package com.iqiyi.commom;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.commom.sharepreference.QiyiPrefUtils;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.impushservice.manager.ImPushServiceManager;
import com.iqiyi.pushsdk.UniPushMessageReceiver;
import com.iqiyi.pushservice.PushType;

import org.velreren.context.QyContext;

import java.util.UUID;

/**
 * The push SDK: gives the device its push id, opens the IM-channel push (the IM SDK's connection,
 * logged into with the device id as token) and hands the pushes it gets to the app's
 * UniPushMessageReceiver.
 */
public enum KPush {
    INSTANCE;

    private volatile Context context;

    public void init(Context context, int appId) {
        this.context = context.getApplicationContext();
        String deviceId = getDeviceId();
        String version = QyContext.getClientVersion(context);
        QiyiPrefUtils.setAppId(this.context, appId);
        QiyiPrefUtils.setImToken(this.context, deviceId);
        QiyiPrefUtils.setPushStringParam(this.context, "appVer", version);
        HCSDK.init(this.context, new HCConfig().setServiceName("kpush").setBusiness("push")
                .setClientVersion(version).setResource("android").setUniqueId(deviceId));
        ImPushServiceManager.setContext(this.context);
        ImPushServiceManager.startWork(false);
    }

    public void stop() {
        ImPushServiceManager.stopWork();
    }

    /** The device's push id, made once and kept; "" before init. */
    public synchronized String getDeviceId() {
        if (context == null) {
            return "";
        }
        String id = QiyiPrefUtils.getPushStringParam(context, "kepler_push_device_id");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            QiyiPrefUtils.setPushStringParam(context, "kepler_push_device_id", id);
        }
        return id;
    }

    public void dispatchMessage(long msgId, int appId, String payload, long createTimeSec, boolean isInstant,
                                boolean isHighPriority) {
        QiyiPrefUtils.setMsgId(context, msgId);
        UniPushMessageReceiver.send(context, UniPushMessageReceiver.TYPE_IM, PushType.TIGASE_PUSH.name(), payload, msgId);
    }
}
