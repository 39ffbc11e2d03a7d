/*
 * Tests GlassesInitSetting against devices and displays added through GlassesRig. It checks which
 * vendor and product pairs count as glasses and as the Ethernet series. It checks that an external
 * display, with glasses attached, reaches display listeners with the glasses type and its size on
 * add and on remove. It checks which plug listener hears glasses and which hears other devices.
 * The singleton is fetched after the rig has cleared it, and it is initialised before each test.
 */
package com.beltetec.glassesdisplayplugevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbDevice;

import com.beltetec.GlassesRig;
import com.beltetec.glassesdisplayplugevent.display.CheckDisplayResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlassesInitSettingTest {

    private final GlassesRig rig = new GlassesRig();
    /**
     * Field order matters: the rig above has already cleared the singleton, so this reference is
     * not left over from an earlier test.
     */
    private final GlassesInitSetting setting = GlassesInitSetting.getInstance();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void init() {
        setting.init(rig.app);
    }

    @Test
    public void onlyTheEthernetSeriesIsEthernetAndCustomGlassesAreNot() {
        UsbDevice gina = GlassesRig.device(GlassesRig.XREAL, GlassesRig.GINA);
        rig.attach(gina, true);
        assertTrue(setting.isEthernetSeriesGlasses());
        // Unplugged so that the custom device is the only one attached when the type is checked
        // next.
        rig.plugOut(gina);

        rig.attach(GlassesRig.device(0x109B, 0x6003), true);
        // This pair is typed 1002 and is still not counted as Ethernet series.
        assertEquals(1002, setting.checkGlassesType());
        assertFalse(setting.isEthernetSeriesGlasses());
    }

    @Test
    public void anotherVendorsDeviceWithTheCustomProductIdIsNoGlasses() {
        // The product id alone does not decide: with this vendor id the type is -1, while the
        // 0x109B pair above gives 1002.
        rig.attach(GlassesRig.device(0x1234, 0x6002), true);
        assertEquals(-1, setting.checkGlassesType());
    }

    @Test
    public void theGlassesDisplayIsReportedWithItsTypeAndSize() {
        setting.registerIDisplayEvent(new IGlassesEvent.IDisplayEvent() {
            @Override
            public void onDisplayAdd(int glassesType, int width, int height) {
                heard.add("add " + glassesType + " " + width + "x" + height);
            }

            @Override
            public void onDisplayRemove(int glassesType, int width, int height) {
                heard.add("remove " + glassesType + " " + width + "x" + height);
            }
        });
        // Before any display is added, checkHdmi is false.
        assertFalse(setting.checkHdmi());
        rig.attach(GlassesRig.device(GlassesRig.XREAL, GlassesRig.AIR), true);
        int display = GlassesRig.addHdmiDisplay(1920, 1080);
        // Display changes reach the code through callbacks, so the test settles before checking.
        GlassesRig.settle();

        assertTrue(setting.checkHdmi());
        CheckDisplayResult result = setting.checkDisplayInfo();
        // Type 2 comes from the attached AIR device, and the width matches the 1920 passed to
        // addHdmiDisplay.
        assertEquals(2, result.getGlassesType());
        assertEquals(1920, result.getWidth());
        assertTrue(setting.isXREALDisplay(result.getHdmiDisplay()));

        ShadowDisplayManager.removeDisplay(display);
        GlassesRig.settle();
        // The remove event repeats the add's type and size, so the listener hears a matching pair.
        assertEquals(List.of("add 2 1920x1080", "remove 2 1920x1080"), heard);
    }

    @Test
    public void plugEventsReachGlassesListenersAndOtherDevicesReachTheOthers() {
        setting.registerIUsbPlugEvent(listener("glasses"));
        // The true flag registers this listener for other devices; the one above hears glasses
        // only.
        setting.registerIUsbPlugEvent(true, listener("any"));
        UsbDevice air = GlassesRig.device(GlassesRig.XREAL, GlassesRig.AIR);
        rig.plugIn(air, true);
        rig.plugOut(air);
        rig.plugIn(GlassesRig.device(0x1234, 0x5678), true);
        // The AIR's plug in and plug out reach only the glasses listener, with type 2; the unknown
        // pair reaches only the flagged listener, with type -1.
        assertEquals(List.of("glasses in 2", "glasses out", "any in -1"), heard);
    }

    private IGlassesEvent.IUsbPlugEvent listener(String name) {
        return new IGlassesEvent.IUsbPlugEvent() {
            @Override
            public void onPlugIn(int glassesType) {
                heard.add(name + " in " + glassesType);
            }

            @Override
            public void onPlugOut() {
                heard.add(name + " out");
            }
        };
    }
}
