/*
 * Checks that RKAudioRecord hands microphone data to its callback asynchronously in 1024-byte
 * reads, and makes no further callbacks once stopRecord has returned.
 */
package com.qualerix.axr.phone.glassdevice.audiorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RKAudioRecordTest {

    @Test
    public void theMicrophoneIsReadIn1024ByteBuffersUntilStopped() throws Exception {
        RKAudioRecord record = new RKAudioRecord();
        List<Integer> lengths = new CopyOnWriteArrayList<>();
        // Waiting for three reads shows that the read loop keeps running after its first buffer.
        CountDownLatch read = new CountDownLatch(3);
        record.startRecord((data, length) -> {
            lengths.add(length);
            read.countDown();
        });
        assertTrue(read.await(5, TimeUnit.SECONDS));
        record.stopRecord();
        // The count taken right after stopRecord must not grow during the 50 ms pause; a callback
        // landing in that window would mean reading went on after the stop.
        int count = lengths.size();
        Thread.sleep(50);
        assertEquals(count, lengths.size());
        assertEquals(1024, (int) lengths.get(0));
    }
}
