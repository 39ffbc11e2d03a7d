/*
 * Drives the push manager through a local PushGateway after ImTestEnv.startPush has registered the
 * device. Two dual pushes are sent, one of them withdrawn at the gateway, and only the other must
 * become a notification. Then two device signals are sent. Both must be answered back to the
 * gateway, and only the one naming this device reaches the signal callback.
 */
package com.iqiyi.impushservice.manager;

import static com.iqiyi.hcim.ImTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.iqiyi.hcim.ImTestEnv;
import com.iqiyi.hcim.entity.SignalMessage;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.impushservice.proto.nano.PushPacket;
import com.iqiyi.impushservice.server.PushGateway;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImPushServiceManagerTest {

    /**
     * The payload is JSON whose message field holds a string of further JSON with the title, so it
     * is escaped twice; for bizContentId shown, the title is dual shown.
     */
    private static PushPacket.PushOneMessage dual(long pushid, String bizContentId) {
        PushPacket.PushOneMessage message = new PushPacket.PushOneMessage();
        message.dualPushMessage = new PushPacket.DualPushMessage();
        message.dualPushMessage.pushid = pushid;
        message.dualPushMessage.bizContentId = bizContentId;
        message.dualPushMessage.payload = "{\"message\":\"{\\\"title\\\":\\\"dual " + bizContentId + "\\\"}\"}";
        return message;
    }

    private static PushPacket.PushOneMessage signal(String messageId, String deviceId) {
        PushPacket.PushOneMessage message = new PushPacket.PushOneMessage();
        message.signal = new PushPacket.DeviceSignal();
        message.signal.messageId = messageId;
        message.signal.deviceId = deviceId;
        message.signal.business = "Reminder";
        message.signal.content = "wake";
        return message;
    }

    /**
     * True once the gateway has received a signal response carrying this message id.
     */
    private static boolean answered(PushGateway gateway, String messageId) {
        for (PushPacket.PushOneMessage m : gateway.received) {
            if (m.signalResp != null && m.signalResp.messageId.equals(messageId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void dualPushesWaitForTheServersConfirmAndSignalsAreAnsweredAndHandedOnForThisDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushGateway gateway = new PushGateway();
        String device = ImTestEnv.startPush(app, gateway);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Marking gone as withdrawn before sending makes pushid 21 the push that must not be
        // shown.
        gateway.withdrawn.add("gone");
        gateway.send(device, dual(21, "gone"));
        gateway.send(device, dual(22, "shown"));
        // Idles the main looper on each check, so notification work posted there runs.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(nm).getAllNotifications().size() == 1;
        });
        assertEquals("dual shown", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));

        List<SignalMessage> signals = new CopyOnWriteArrayList<>();
        // Registered before any signal is sent.
        IMService.getImBinder().setSignalCallback(signals::add);
        gateway.send(device, signal("s-other", "another-device"));
        gateway.send(device, signal("s-mine", device));
        // Both signals are answered whatever device they name; only s-mine is handed on.
        await(() -> answered(gateway, "s-other") && answered(gateway, "s-mine") && signals.size() == 1);
        assertEquals("s-mine", signals.get(0).getMessageId());
        assertEquals("wake", signals.get(0).getContent());
        // Runs any remaining main-looper work, then checks that the signals added no notification.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(nm).getAllNotifications().size() == 1);
    }
}
