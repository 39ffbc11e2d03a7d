/*
 * Echoes a received DeviceSignal's messageId and deviceId back in a DeviceSignalResp, wrapped in a
 * PushOneMessage and sent under business 2; it returns whether the connector reported success.
 */
package com.iqiyi.impushservice.manager;

import com.iqiyi.impushservice.proto.nano.PushPacket;

/** Tells the server a device signal arrived. */
public class DeviceSignalRespSender {

    public boolean sendMessage(PushPacket.DeviceSignal signal) {
        PushPacket.DeviceSignalResp resp = new PushPacket.DeviceSignalResp();
        resp.messageId = signal.messageId;
        resp.deviceId = signal.deviceId;
        PushPacket.PushOneMessage message = new PushPacket.PushOneMessage();
        message.signalResp = resp;
        return ImPushMessageManager.send(message);
    }
}
