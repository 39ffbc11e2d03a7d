/*
 * Checks GlassVersionUtil's firmware comparison, whose version format follows the device's product
 * name. FirmwareVersionCompare is positive when its first version is newer. CheckNewFirmware is
 * true only when its second version is strictly newer than its first. Versions it can't parse and
 * devices it doesn't know compare as equal.
 */
package com.qualerix.glasssdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Firmware versions compared by the kind of glass: MCU glasses "M.N", 9211 glasses
 * "a.b.c-yyyyMMdd-nnn".
 */
@RunWith(RobolectricTestRunner.class)
public class GlassVersionUtilTest {

    private final UsbDevice mcu = Glasses.named("Qualerix Air", "1");
    private final UsbDevice chip9211 = Glasses.named("Qualerix Air Pro+", "2");

    @Test
    public void mcuVersionsCompareMajorThenMinorAsNumbers() {
        // Minor parts compare as numbers, so 12 beats 9 even though "1.12" sorts before "1.9" as
        // text.
        assertTrue(GlassVersionUtil.CheckNewFirmware(mcu, "1.9", "1.12"));
        assertFalse(GlassVersionUtil.CheckNewFirmware(mcu, "1.12", "1.9"));
        assertFalse(GlassVersionUtil.CheckNewFirmware(mcu, "1.9", "1.9"));
        assertTrue(GlassVersionUtil.FirmwareVersionCompare(mcu, "2.0", "1.9") > 0);
    }

    @Test
    public void chip9211VersionsCompareVersionThenDateThenBuild() {
        // The a.b.c part decides first, so 1.2.10 beats 1.2.3 despite its older date; then the
        // date decides, then the build number.
        assertTrue(GlassVersionUtil.CheckNewFirmware(chip9211, "1.2.3-20240101-009", "1.2.10-20230101-001"));
        assertTrue(GlassVersionUtil.CheckNewFirmware(chip9211, "1.2.3-20240101-009", "1.2.3-20240102-001"));
        assertTrue(GlassVersionUtil.CheckNewFirmware(chip9211, "1.2.3-20240101-009", "1.2.3-20240101-010"));
        assertFalse(GlassVersionUtil.CheckNewFirmware(chip9211, "1.2.3-20240101-010", "1.2.3-20240101-009"));
    }

    @Test
    public void badFormatsAndOtherDevicesCompareEqual() {
        // Each of these gives 0: a two-part version on a 9211 device, a version with no minor part
        // on an MCU device, and an unknown product name.
        assertEquals(0, GlassVersionUtil.FirmwareVersionCompare(chip9211, "1.2-20240101-001", "1.2.3-20240101-001"));
        assertEquals(0, GlassVersionUtil.FirmwareVersionCompare(mcu, "1", "2.0"));
        assertEquals(0, GlassVersionUtil.FirmwareVersionCompare(Glasses.named("Other", "3"), "1.9", "1.12"));
    }
}
