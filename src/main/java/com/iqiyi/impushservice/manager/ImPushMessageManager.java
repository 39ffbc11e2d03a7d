/*
 * Wraps each outgoing element in a PushOneMessage, encodes it with MessageNano and passes the
 * bytes to the shared Connector under business 2. The boolean results report whether the connector
 * returned SUCCESS; sendPushAck ignores that result.
 */
package com.iqiyi.impushservice.manager;

import com.google.protobuf.nano.MessageNano;
import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.connector.ConnectorExceptionCode;
import com.iqiyi.impushservice.proto.nano.PushPacket;

import java.lang.reflect.Field;

/** Sends the device's push packets over the IM connection (business 2). */
public class ImPushMessageManager {

    static final int BIZ_PUSH = 2;

    /** What the device tells the server when it opens its push session. */
    public static class PushConnectOption {
        public String uid;
        public String deviceId;
        public String token;
        public int appId;
        public String appVer;
        public int platform;
        public int netType;
        public long gid;
        public String channel;
        public String osVersion;
        public String region;
        public String ua;
        public int osPlatform;
        public String deviceIdentifier;
    }

    public boolean sendConnectMessage(PushConnectOption option) {
        PushPacket.PushConnect connect = new PushPacket.PushConnect();
        try {
            // Copies each public field of PushConnectOption to the PushConnect field of the same
            // name, so the two classes must keep matching names and types or this throws
            // IllegalStateException. Null strings are skipped and keep PushConnect's empty
            // default, while primitive fields are always copied.
            for (Field f : PushConnectOption.class.getFields()) {
                Object value = f.get(option);
                if (value != null) {
                    PushPacket.PushConnect.class.getField(f.getName()).set(connect, value);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        PushPacket.PushOneMessage message = new PushPacket.PushOneMessage();
        message.pushConnect = connect;
        return send(message);
    }

    public void sendPushAck(String token, long msgId, String uid, String deviceId) {
        PushPacket.PushMessageAck ack = new PushPacket.PushMessageAck();
        // Null token and uid become empty strings. The encoder omits empty strings, so on the wire
        // this matches an absent field, and a null deviceId is omitted the same way.
        ack.token = token == null ? "" : token;
        ack.msgId = msgId;
        ack.uid = uid == null ? "" : uid;
        ack.deviceId = deviceId;
        PushPacket.PushOneMessage message = new PushPacket.PushOneMessage();
        message.pushMessageAck = ack;
        send(message);
    }

    /** Asks the server whether the dual push is still to be shown. */
    public boolean sendDualConfirm(String bizContentId, long pushid) {
        PushPacket.PushDualConfirm confirm = new PushPacket.PushDualConfirm();
        confirm.bizContentId = bizContentId;
        confirm.pushid = pushid;
        PushPacket.PushOneMessage message = new PushPacket.PushOneMessage();
        message.dualConfirm = confirm;
        return send(message);
    }

    static boolean send(PushPacket.PushOneMessage message) {
        // Any connector code other than SUCCESS gives false.
        return Connector.INSTANCE.sendData(BIZ_PUSH, MessageNano.toByteArray(message)) == ConnectorExceptionCode.SUCCESS;
    }
}
