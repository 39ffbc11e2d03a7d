package com.iqiyi.hcim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.iqiyi.commom.KPush;
import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.server.ImServer;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.impushservice.manager.ImPushServiceManager;
import com.iqiyi.impushservice.server.PushGateway;
import com.iqiyi.vr.pushmessage.PushNotifictationMessagehandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The IM server stand-in (one for all tests, on the SDK's default connector port) and the SDK
 * started against it as an app starts it.
 */
public final class ImTestEnv {

    public static ImServer server;

    private ImTestEnv() {
    }

    public static ImServer server() throws IOException {
        if (server == null) {
            server = new ImServer(5222, null);
            server.accept("u1", "good-token");
        }
        return server;
    }

    public static HCConfig config() throws IOException {
        Map<String, String> hosts = new HashMap<>();
        hosts.put("api", "http://im-api.example:" + server().httpPort());
        hosts.put("log", "http://im-log.example:" + server().httpPort());
        return new HCConfig().setServiceName("im").setBusiness("vr").setClientVersion("1.0")
                .setResource("android").setUniqueId("dev-1").setHostMap(hosts);
    }

    /** Starts the IM service the SDK asked for, as Android would. */
    public static void startService(Application app) {
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IMService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(IMService.class, started).create().startCommand(0, 1);
    }

    /** HCSDK.init with the config, the IM service started, on a fresh connection. */
    public static Application start(HCConfig config) {
        Application app = RuntimeEnvironment.getApplication();
        HCSDK.init(app, config);
        startService(app);
        assertTrue(Connector.INSTANCE.reconnect());
        return app;
    }

    /**
     * The push started as SystemInfo.initPushService(true) starts it, with a push session open at
     * the gateway; gives the device's push id.
     */
    public static String startPush(Application app, PushGateway gateway) throws IOException {
        server().setDataHandler(gateway);
        ImPushServiceManager.stopWork();
        PushNotifictationMessagehandler.getInstance().init(true);
        startService(app);
        String device = KPush.INSTANCE.getDeviceId();
        await(() -> gateway.connected(device) && ImPushServiceManager.hasConnected());
        return device;
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
