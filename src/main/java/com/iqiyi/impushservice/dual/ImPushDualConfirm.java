/*
 * Tracks dual pushes by bizContentId in a concurrent map. A received one is stored and confirmed
 * at once, and every held one is confirmed again on each successful connect. A confirm response
 * removes it, and getPushMessage gives the held message for a response's id.
 */
package com.iqiyi.impushservice.dual;

import android.content.Context;

import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.impushservice.manager.ImPushMessageManager;
import com.iqiyi.impushservice.proto.nano.PushPacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the dual pushes of one push session until the server confirms them: each one received is
 * asked about at once, and again when the session (re)opens.
 */
public class ImPushDualConfirm {

    private static final String TAG = "ImPushDualConfirm";

    private final Context context;
    private final ImPushMessageManager messageManager;
    /**
     * Keyed by bizContentId, so a second push with the same id replaces the first; entries stay
     * held across onConnectClose.
     */
    private final Map<String, PushPacket.DualPushMessage> held = new ConcurrentHashMap<>();

    public ImPushDualConfirm(Context context, ImPushMessageManager messageManager) {
        this.context = context;
        this.messageManager = messageManager;
    }

    public void onConnectSuccess() {
        for (PushPacket.DualPushMessage message : held.values()) {
            messageManager.sendDualConfirm(message.bizContentId, message.pushid);
        }
    }

    public void onConnectClose() {
        LogUtils.logd(TAG, "onConnectClose, held: " + held.size());
    }

    public void onReceivePushMessage(PushPacket.DualPushMessage message, byte[] raw) {
        held.put(message.bizContentId, message);
        messageManager.sendDualConfirm(message.bizContentId, message.pushid);
    }

    public PushPacket.DualPushMessage getPushMessage(String bizContentId) {
        return held.get(bizContentId);
    }

    /**
     * Removing an id that is not held does nothing.
     */
    public void onReceivePushDualResp(String bizContentId) {
        held.remove(bizContentId);
    }
}
