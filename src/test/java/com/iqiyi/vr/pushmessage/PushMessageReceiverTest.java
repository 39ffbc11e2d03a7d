/*
 * Tests, under Robolectric, how push messages reach the engine. A PushGateway delivers IM pushes
 * to the service that ImTestEnv.startPush starts, and the pushes are acknowledged and posted as
 * notifications. Tapping a notification either hands the message's exinfo to VRApplication's
 * intent info at once, or leaves it until PushMessageService.checkCacheMsg is called. The Huawei
 * and Vivo transfer activities hand on the same message JSON from their intent extras. The steps
 * share the static isAppLaunch flag, the singleton intent info and the shadowed task list, and the
 * main looper must be idled before posted work shows.
 */
package com.iqiyi.vr.pushmessage;

import static com.iqiyi.hcim.ImTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.iqiyi.hcim.ImTestEnv;
import com.iqiyi.impushservice.proto.nano.PushPacket;
import com.iqiyi.impushservice.server.PushGateway;
import com.unity3d.player.UnityPlayerActivity;
import com.velreren.vr.app.VRApplication;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.commonphonepad.pushmessage.huawei.HWPushTransferActivity;
import org.velreren.android.commonphonepad.pushmessage.vivo.VivoPushTransferActivity;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    /**
     * The "message" field holds a JSON string, not a nested object, with title, a fixed content
     * and exinfo; for example message("hw", "{\"video_id\":\"1\"}") carries that exinfo text
     * unchanged, and the tests expect exactly that text back as intent info.
     */
    private static String message(String title, String exinfo) throws Exception {
        return new JSONObject().put("message", new JSONObject().put("title", title).put("content", "watch")
                .put("exinfo", exinfo).toString()).toString();
    }

    /** An IM push of the app (appid 1) with that id and payload, to be acknowledged (qos 1). */
    private static PushPacket.PushOneMessage push(long id, String payload) {
        PushPacket.PushOneMessage push = new PushPacket.PushOneMessage();
        push.pushMessage = new PushPacket.PushMessage();
        push.pushMessage.qos = 1;
        push.pushMessage.pushid = id;
        push.pushMessage.appid = 1;
        push.pushMessage.payload = payload;
        return push;
    }

    /**
     * Counts only packets that acknowledge message id 7, so acks for ids 21 and 22 never count;
     * each delivery of push 7 adds one.
     */
    private static int acks(PushGateway gateway) {
        int n = 0;
        for (PushPacket.PushOneMessage m : gateway.received) {
            n += m.pushMessageAck != null && m.pushMessageAck.msgId == 7 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void anImPushIsNotifiedAndItsClickWaitsUntilTheEngineAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushGateway gateway = new PushGateway();
        // The flag is static and outlives a test, so this test sets the value it depends on; with
        // it false, the tap below starts the launcher activity.
        PushMessageService.isAppLaunch = false;
        String device = ImTestEnv.startPush(app, gateway);

        PushPacket.PushOneMessage push = push(7, message("New film", "{\"video_id\":\"42\"}"));
        gateway.send(device, push);
        // Waits for the acknowledgement first. The notification is posted through the main looper,
        // which nothing runs on its own here, so the next wait idles it on every poll.
        await(() -> acks(gateway) == 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(nm).getAllNotifications().size() == 1;
        });
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New film", notification.extras.getString(Notification.EXTRA_TITLE));

        // The tap starts the launch activity but does not yet set intent info; the payload arrives
        // only when checkCacheMsg is called, as the engine does.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(VRApplication.getInstance().getIntentInfo());
        PushMessageService.getInstance().checkCacheMsg();
        assertEquals("{\"video_id\":\"42\"}", VRApplication.getInstance().getIntentInfo());

        // the same push again is acknowledged but not shown twice
        gateway.send(device, push);
        // The second ack brings the count to 2; idling afterwards confirms that no second
        // notification was posted for the repeated push id.
        await(() -> acks(gateway) == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void eachTapHandsOnItsOwnPushAlsoWhenItHasToStartTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushGateway gateway = new PushGateway();
        String device = ImTestEnv.startPush(app, gateway);
        // Runs checkCacheMsg before any push arrives, so the intent info seen later comes only
        // from this test's taps.
        PushMessageService.getInstance().checkCacheMsg();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        gateway.send(device, push(21, message("Film A", "{\"video_id\":\"20\"}")));
        gateway.send(device, push(22, message("Film B", "{\"video_id\":\"21\"}")));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(nm).getAllNotifications().size() == 2;
        });
        Notification filmA = null;
        Notification filmB = null;
        // Notifications may be listed in either order, so they are matched by title; any
        // notification not titled Film A is taken as Film B.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("Film A".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                filmA = n;
            } else {
                filmB = n;
            }
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        // the app in front: Film B's tap hands on Film B
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A task with UnityPlayerActivity on top counts as the app in front, and the tap then
        // delivers its payload without waiting for checkCacheMsg.
        task.topActivity = new ComponentName(app, UnityPlayerActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        filmB.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"video_id\":\"21\"}", VRApplication.getInstance().getIntentInfo());

        // no task left: Film A's tap starts the app, whose launch clears the intent info; Film A
        // waits until the engine asks
        shadowOf(am).setTasks(Collections.emptyList());
        filmA.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Creating UnityPlayerActivity from the started intent acts out the app's launch; that
        // launch clears intent info, so Film A's payload appears only after checkCacheMsg.
        Robolectric.buildActivity(UnityPlayerActivity.class, shadowOf(app).getNextStartedActivity()).create();
        assertNull(VRApplication.getInstance().getIntentInfo());
        PushMessageService.getInstance().checkCacheMsg();
        assertEquals("{\"video_id\":\"20\"}", VRApplication.getInstance().getIntentInfo());
    }

    @Test
    public void huaweiAndVivoClickPagesHandTheirMessageToTheRunningEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both conditions, the flag and a task topped by UnityPlayerActivity, are set so that the
        // transfer pages treat the engine as running.
        PushMessageService.isAppLaunch = true;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, UnityPlayerActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // Huawei's extra is a JSON array whose first element carries the message string under
        // "content"; Vivo's "data" extra below carries the message string directly.
        String huawei = new JSONArray().put(new JSONObject().put("content", message("hw", "{\"video_id\":\"1\"}"))).toString();
        Activity page = Robolectric.buildActivity(HWPushTransferActivity.class,
                new Intent().putExtra("PUSH_MSG_EXTRA", huawei)).create().get();
        // The page finishes inside onCreate, but the intent info shows only after the main looper
        // idles.
        assertTrue(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"video_id\":\"1\"}", VRApplication.getInstance().getIntentInfo());

        Robolectric.buildActivity(VivoPushTransferActivity.class,
                new Intent().putExtra("data", message("vivo", "{\"video_id\":\"2\"}"))).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"video_id\":\"2\"}", VRApplication.getInstance().getIntentInfo());

        // Clears intent info so that the null check below proves pages created with no extras
        // finish without handing anything on.
        VRApplication.getInstance().setIntentInfo(null);
        assertTrue(Robolectric.buildActivity(HWPushTransferActivity.class, new Intent()).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(VivoPushTransferActivity.class, new Intent()).create().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(VRApplication.getInstance().getIntentInfo());
    }
}
