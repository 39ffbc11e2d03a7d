/*
 * Feeds hand-built event packets straight into GlassEventParse and logs every listener call as a
 * string, so each test asserts the exact order of events. report lays out the common header of a
 * 200-byte little-endian packet, and keyReport and sensor add the fields of key and IMU packets
 * before parsing. The parser remembers earlier packets (key bits, touch state, sensor readings,
 * the newest combined-packet timestamp), so the events a packet yields depend on the packets
 * before it in the same test.
 */
package com.qualerix.glasssdk2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The glass's event packets as the event stream hands them to GlassEventParse: a raw HID report
 * (0x80000000, report at +8) of type 0x02 (keys, touch pad, proximity, light), 0x04 (one IMU
 * sensor) or 0x11 (combined, with display mode, brightness and volume).
 */
public class GlassEventParseTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts with a fresh parser and
     * an empty event list.
     */
    private final GlassEventParse parse = new GlassEventParse();
    private final List<String> events = new ArrayList<>();

    {
        parse.add(new OnGlassEvent() {
            @Override
            public void OnKeyPress(int keyType, boolean down) {
                events.add("key " + keyType + " " + down);
            }

            @Override
            public void OnTouchPress(int event) {
                events.add("touch " + event);
            }

            @Override
            public void OnTouchEvent(int keyType, int event) {
                events.add("gesture " + keyType + " " + event);
            }

            @Override
            public void OnPSensorUpdate(boolean near) {
                events.add("near " + near);
            }

            @Override
            public void OnLSensorUpdate(int lux) {
                events.add("lux " + lux);
            }

            @Override
            public void OnAcceleratorMeterEvent(long time, float[] value) {
                events.add("acc " + Arrays.toString(value));
            }

            @Override
            public void OnGameRotationVectorUpdate(long time, float[] value) {
                events.add("rotation " + Arrays.toString(value));
            }

            @Override
            public void OnDisplayModeUpdate(int mode) {
                events.add("mode " + mode);
            }

            @Override
            public void OnBrightnessUpdate(int brightness) {
                events.add("brightness " + brightness);
            }

            @Override
            public void OnVolumeUpdate(int volume) {
                events.add("volume " + volume);
            }
        });
    }

    /**
     * The header is the marker 0x80000000 at offset 0, the report type at +8 and an 8-byte
     * timestamp at +9, which covers report offsets 1 to 8.
     */
    private static ByteBuffer report(int type, long timestamp) {
        ByteBuffer packet = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        packet.putInt(0, 0x80000000).put(8, (byte) type).putLong(9, timestamp);
        packet.put(8 + 51, (byte) 1); // proximity: nothing near
        return packet;
    }

    /**
     * The key bitmask sits at report offset 47, the touch flag at 9 and the slider position at 10.
     */
    private void keyReport(long timestamp, int keys, int touched, int slider) {
        ByteBuffer packet = report(0x02, timestamp);
        packet.put(8 + 47, (byte) keys).put(8 + 9, (byte) touched).put(8 + 10, (byte) slider);
        parse.EventParse(packet.array());
    }

    /**
     * The sensor type sits at report offset 1, followed by up to four floats from offset 21, four
     * bytes apart.
     */
    private void sensor(int sensorType, float... values) {
        ByteBuffer packet = report(0x04, 5000);
        packet.put(8 + 1, (byte) sensorType);
        for (int i = 0; i < values.length; i++) {
            packet.putFloat(8 + 21 + 4 * i, values[i]);
        }
        parse.EventParse(packet.array());
    }

    @Test
    public void keysReportTheBitsThatChanged() {
        // A key is reported as the mask of the bits that changed. So 0x00→0x01 gives key 1 down,
        // 0x01→0x03 gives key 2 down, and 0x03→0x00 releases both bits at once, which is reported
        // as key 3 up.
        keyReport(1, 0x01, 0, 0);
        keyReport(2, 0x03, 0, 0);
        keyReport(3, 0x00, 0, 0);
        assertEquals(List.of("key 1 true", "key 2 true", "key 3 false"), events);
    }

    @Test
    public void releasingOneOfTwoHeldKeysReportsThatKeyUp() {
        // Going from 0x03 to 0x01 changes only bit 0x02, so key 2 is reported up.
        keyReport(1, 0x01, 0, 0);
        keyReport(2, 0x03, 0, 0);
        keyReport(3, 0x01, 0, 0);
        assertEquals(List.of("key 1 true", "key 2 true", "key 2 false"), events);
    }

    @Test
    public void theTouchPadGivesPressesAndSlides() {
        // Each touch gives touch 1, then at release a gesture followed by touch 0. Held still, a
        // 100 ms touch gives gesture 2 and a 600 ms one gives gesture 3. A slide from 50 to 90
        // gives gesture 4 with distance 40, and a slide from 200 to 180 gives gesture 5 with
        // distance 20.
        keyReport(1000, 0, 1, 100);
        keyReport(1100, 0, 0, 0);
        keyReport(2000, 0, 1, 100);
        keyReport(2600, 0, 0, 0);
        keyReport(3000, 0, 1, 50);
        keyReport(3100, 0, 1, 90);
        keyReport(3200, 0, 0, 0);
        keyReport(4000, 0, 1, 200);
        keyReport(4100, 0, 1, 180);
        keyReport(4200, 0, 0, 0);
        assertEquals(List.of("touch 1", "gesture 2 0", "touch 0", "touch 1", "gesture 3 0", "touch 0",
                "touch 1", "gesture 4 40", "touch 0", "touch 1", "gesture 5 20", "touch 0"), events);
    }

    @Test
    public void proximityAndLightAreReportedOnChange() {
        ByteBuffer packet = report(0x02, 1);
        // Proximity 0 means near. Light is the two bytes at 49 (low) and 50 (high): 0x10 + 0x01 ×
        // 256 = 272. Parsing the same packet a second time adds nothing, since only changes are
        // reported.
        packet.put(8 + 51, (byte) 0).put(8 + 49, (byte) 0x10).put(8 + 50, (byte) 0x01);
        parse.EventParse(packet.array());
        parse.EventParse(packet.array());
        assertEquals(List.of("near true", "lux 272"), events);
    }

    @Test
    public void imuPacketsReachListenersOnlyOnceEnabled() {
        // Accelerometer packets (type 1) and rotation-vector packets (type 8) are dropped until
        // their flags are enabled.
        sensor(1, 1f, 2f, 3f);
        sensor(8, 0f, 0f, 0f, 1f);
        assertEquals(List.of(), events);

        parse.setEnableAcc(true);
        parse.setEnableFusion(true);
        sensor(1, 1f, 2f, 3f);
        sensor(8, 0f, 0f, 0f, 1f);
        assertEquals(List.of("acc [1.0, 2.0, 3.0]", "rotation [0.0, 0.0, 0.0, 1.0]"), events);
    }

    @Test
    public void theCombinedPacketReportsDisplayBrightnessAndVolumeChangesOfNewerPackets() {
        ByteBuffer packet = report(0x11, 10);
        // The first packet reports display mode 1, brightness 5 and volume 7. The same values at
        // timestamp 11 report nothing, and a volume change carried by the older timestamp 9 is
        // ignored.
        packet.put(8 + 46, (byte) 1).put(8 + 58, (byte) 1).put(8 + 59, (byte) 5).put(8 + 60, (byte) 7);
        parse.EventParse(packet.array());
        packet.putLong(9, 11);
        parse.EventParse(packet.array());
        packet.putLong(9, 9).put(8 + 60, (byte) 8);
        parse.EventParse(packet.array());
        assertEquals(List.of("mode 1", "brightness 5", "volume 7"), events);
    }
}
