package com.iqiyi.impushservice.server;

import com.google.protobuf.nano.MessageNano;
import com.iqiyi.hcim.server.ImServer;
import com.iqiyi.impushservice.proto.nano.PushPacket;
import com.iqiyi.nexus.packet.Packet;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push gateway behind the IM server (business 2 of ImServer's sessions): opens
 * the push sessions of devices that bring a token and an app id, answers dual-push confirmations
 * (valid unless withdrawn), keeps every packet it is sent (acks, signal answers ...) and sends
 * pushes to a device.
 */
public class PushGateway implements ImServer.DataHandler {

    private static final int BIZ_PUSH = 2;

    private final Map<String, ImServer.Session> devices = new ConcurrentHashMap<>();
    public final List<PushPacket.PushOneMessage> received = new CopyOnWriteArrayList<>();
    /** bizContentIds of dual pushes no longer to be shown. */
    public final Set<String> withdrawn = ConcurrentHashMap.newKeySet();

    @Override
    public void onData(ImServer server, ImServer.Session session, Packet packet) throws IOException {
        if (packet.getBiz() != BIZ_PUSH) {
            return;
        }
        PushPacket.PushOneMessage message = PushPacket.PushOneMessage.parseFrom(packet.getPayload());
        received.add(message);
        PushPacket.PushOneMessage answer = new PushPacket.PushOneMessage();
        if (message.pushConnect != null) {
            boolean ok = !message.pushConnect.token.isEmpty() && message.pushConnect.appId > 0;
            if (ok) {
                devices.put(message.pushConnect.deviceId, session);
            }
            answer.pushConnectResp = new PushPacket.PushConnectResp();
            answer.pushConnectResp.code = ok ? "A00000" : "A00001";
        } else if (message.dualConfirm != null) {
            answer.dualConfirmResp = new PushPacket.PushDualConfirmResp();
            answer.dualConfirmResp.bizContentId = message.dualConfirm.bizContentId;
            answer.dualConfirmResp.valid = !withdrawn.contains(message.dualConfirm.bizContentId);
        } else {
            return;
        }
        session.send(new Packet(Packet.DATA, BIZ_PUSH, MessageNano.toByteArray(answer)));
    }

    public boolean connected(String deviceId) {
        return devices.containsKey(deviceId);
    }

    public void send(String deviceId, PushPacket.PushOneMessage message) throws IOException {
        devices.get(deviceId).send(new Packet(Packet.DATA, BIZ_PUSH, MessageNano.toByteArray(message)));
    }
}
