/*
 * Tests GlassesManager's connection life cycle for GlassesRig devices. The manager is started with
 * a callback that records each event as a string; the test then drives permission answers, plug
 * events, display changes and updates. Each check covers both the order of events and the state
 * from getGlassesState. GlassesInitSetting is initialised before the manager is fetched. Each
 * start and each rig action settles the glasses thread and the main looper before assertions.
 */
package com.beltetec.nebula.controlmanager;

import static org.junit.Assert.assertEquals;

import android.hardware.usb.UsbDevice;

import com.beltetec.GlassesRig;
import com.beltetec.glassesdisplayplugevent.GlassesInitSetting;
import com.beltetec.nebula.controlmanager.GlassesManager.GlassesState;
import com.beltetec.nebula.controlmanager.control.callback.OnConnectCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlassesManagerTest {

    private final GlassesRig rig = new GlassesRig();
    private final UsbDevice air = GlassesRig.device(GlassesRig.XREAL, GlassesRig.AIR);
    private final List<String> heard = new ArrayList<>();
    /**
     * Each event becomes a short string, e.g. onGlassesType(2) gives "type 2" and onRunPermission
     * gives its message then the flag, so one list shows the order across all callbacks.
     */
    private final OnConnectCallback callback = new OnConnectCallback() {
        @Override
        public void onConnect() {
            heard.add("connect");
        }

        @Override
        public void onDisconnect() {
            heard.add("disconnect");
        }

        @Override
        public void onHardwareTo2D() {
            heard.add("2D");
        }

        @Override
        public void onUSBPermission(String message, boolean isSuccess) {
            heard.add("usb " + isSuccess);
        }

        @Override
        public void onRunPermission(boolean isSuccess, String message) {
            heard.add(message + " " + isSuccess);
        }

        @Override
        public void onGlassesType(int deviceName) {
            heard.add("type " + deviceName);
        }
    };
    private GlassesManager manager;

    @Before
    public void init() {
        GlassesInitSetting.getInstance().init(rig.app);
        manager = GlassesManager.getInstance();
    }

    /**
     * startGlasses hands its work to the glasses thread and the main looper, so the helper settles
     * before anything is checked.
     */
    private void start() {
        manager.startGlasses(callback);
        GlassesRig.settle();
    }

    @Test
    public void glassesTheUserAllowsConnect() throws Exception {
        rig.attach(air, false);
        start();
        // Without permission the manager stays in start_polling rather than connecting.
        assertEquals(GlassesState.start_polling, manager.getGlassesState());

        rig.answerPermission(air, true);
        // A grant leads to a fixed order: the type, two usb true events, then connect, ending in
        // usb_connect.
        assertEquals(List.of("type 2", "usb true", "usb true", "connect"), heard);
        assertEquals(GlassesState.usb_connect, manager.getGlassesState());

        start();
        // Starting again while connected ends with another connect.
        assertEquals("connect", heard.get(heard.size() - 1));
    }

    @Test
    public void aRefusedPermissionLeavesThemUnconnectedUntilAskedAgain() throws Exception {
        rig.attach(air, false);
        start();
        rig.answerPermission(air, false);
        // A refusal reports usb false and no connect, and the state stays start_polling.
        assertEquals(List.of("type 2", "usb false"), heard);
        assertEquals(GlassesState.start_polling, manager.getGlassesState());

        // A new request follows requestRejectPermission, so the next grant connects.
        manager.requestRejectPermission();
        GlassesRig.settle();
        rig.answerPermission(air, true);
        assertEquals("connect", heard.get(heard.size() - 1));
    }

    @Test
    public void anUnsupportedDeviceOrNoneIsNotPolled() {
        // The first start has no device attached; the second has a non-glasses pair. Neither start
        // produces an event or leaves uninitialized.
        start();
        rig.attach(GlassesRig.device(0x1234, 0x5678), true);
        start();
        assertEquals(List.of(), heard);
        assertEquals(GlassesState.uninitialized, manager.getGlassesState());
    }

    @Test
    public void typesTheConfigExcludesAreNotPolled() {
        // The config excludes glasses type 5; with the FLORA device attached, start produces no
        // event and the state stays uninitialized.
        GlassesManager.setGlassesConfig(new GlassesConfig.Builder().notSupportDevices(List.of(5)).build());
        rig.attach(GlassesRig.device(GlassesRig.XREAL, GlassesRig.FLORA), true);
        start();
        assertEquals(List.of(), heard);
        assertEquals(GlassesState.uninitialized, manager.getGlassesState());
    }

    @Test
    public void unplugDisconnectsOncePlugInConnectsAgain() {
        rig.attach(air, true);
        start();
        rig.plugOut(air);
        rig.plugOut(air);
        // The second unplug comes after the device is already gone, and the list holds one
        // disconnect only.
        assertEquals(List.of("type 2", "usb true", "connect", "disconnect"), heard);
        assertEquals(GlassesState.usb_disconnect, manager.getGlassesState());

        rig.plugIn(air, true);
        // Plugging back in reconnects without another startGlasses.
        assertEquals("connect", heard.get(heard.size() - 1));
    }

    @Test
    public void customGlassesTheAirPollCannotConnectReportADisconnect() {
        rig.attach(GlassesRig.device(0x109B, 0x6003), true);
        start();
        // The custom pair is typed 1002 but never connects, so the start ends in disconnect and
        // usb_disconnect, with no permission event.
        assertEquals(List.of("type 1002", "disconnect"), heard);
        assertEquals(GlassesState.usb_disconnect, manager.getGlassesState());
    }

    @Test
    public void losingTheSideBySideDisplayMeansTheGlassesWentTo2D() {
        rig.attach(air, true);
        start();
        // A 3840 by 1080 display is added and then removed; the removal has to end the events with
        // 2D.
        int display = GlassesRig.addHdmiDisplay(3840, 1080);
        GlassesRig.settle();
        ShadowDisplayManager.removeDisplay(display);
        GlassesRig.settle();
        assertEquals("2D", heard.get(heard.size() - 1));
    }

    @Test
    public void duringAnUpdateUnplugIsIgnoredAndAFailedUpdateDisconnects() {
        rig.attach(air, true);
        start();
        manager.otaStart();
        rig.plugOut(air);
        // While otaStart is in effect, an unplug leaves the state at usb_ota and reports no
        // disconnect.
        assertEquals(GlassesState.usb_ota, manager.getGlassesState());

        // A failed otaFinish then disconnects; settle is needed before the last event and the
        // state show it.
        manager.otaFinish(false, null);
        GlassesRig.settle();
        assertEquals("disconnect", heard.get(heard.size() - 1));
        assertEquals(GlassesState.usb_disconnect, manager.getGlassesState());
    }
}
