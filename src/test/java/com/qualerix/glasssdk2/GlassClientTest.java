/*
 * Binds GlassClient to a service that Robolectric resolves by the action string
 * com.qualerix.glasssdk2.GlassService and answers with an in-process IGlassService stub, which
 * keeps the callbacks the client registers. The test then pushes a raw key packet through the kept
 * callback. It checks that the packet reaches the client's OnGlassEvent listener after the connect
 * notice, and that disConnect unregisters the callback again.
 */
package com.qualerix.glasssdk2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GlassClient bound to the glass service of another app (played here by an in-process service).
 */
@RunWith(RobolectricTestRunner.class)
public class GlassClientTest {

    @Test
    public void theServiceOfAnotherAppHandsGlassEventsToTheListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("com.qualerix.glassservice", "com.qualerix.glassservice.GlassService");
        // The component must exist and match the action's intent filter for the bind to resolve;
        // setComponentNameAndServiceForBindService then makes the bind hand back the stub below.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.qualerix.glasssdk2.GlassService"));
        List<IOnGlassEvent> callbacks = new CopyOnWriteArrayList<>();
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGlassService.Stub() {
            @Override
            public void registerCallback(IOnGlassEvent callback) {
                callbacks.add(callback);
            }

            @Override
            public void unRegisterCallback(IOnGlassEvent callback) {
                callbacks.remove(callback);
            }
        });
        List<String> events = new CopyOnWriteArrayList<>();
        GlassClient client = new GlassClient(app, new GlassStatusListener() {
            @Override
            public void onConnect() {
                events.add("connect");
            }

            @Override
            public void onDisconnect() {
                events.add("disconnect");
            }
        });
        client.registerCallback(new OnGlassEvent() {
            @Override
            public void OnKeyPress(int keyType, boolean down) {
                events.add("key " + keyType + " " + down);
            }
        });

        client.Connect("com.qualerix.glassservice");
        // Robolectric posts the service connection to the main looper, so the client only sees the
        // binder, reports connect and registers its callback once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callbacks.size());
        ByteBuffer keyReport = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        // The packet holds the little-endian marker 0x80000000 at 0, report type 0x02 at +8, key
        // bit 0x01 at +47 (key 1 down), and proximity byte +51 set to 1 so that no near event
        // joins the list.
        keyReport.putInt(0, 0x80000000).put(8, (byte) 0x02).put(8 + 47, (byte) 0x01).put(8 + 51, (byte) 1);
        callbacks.get(0).onDataChange(keyReport.array());
        assertEquals(List.of("connect", "key 1 true"), events);

        client.disConnect();
        assertEquals(0, callbacks.size());
    }
}
