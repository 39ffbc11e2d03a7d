/*
 * Runs one wake-word session through QyWakeupRecognizer against the engine's EventManager.
 * Starting initialises the engine with the given library path and sends the wake words as phoneme
 * strings. Written audio is counted, detections reach the listener until it is unregistered, and
 * destory stops the engine.
 */
package com.valrovia.addon.qy_asr_wrapper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.iqiyi.speech.asr.EventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The wake-word add-on over the speech-engine stand-in, whose detections are given here. */
@RunWith(RobolectricTestRunner.class)
public class QyWakeupRecognizerTest {

    @Test
    public void aWakeWordDetectedIsReportedAsTheWordSet() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> heard = new CopyOnWriteArrayList<>();
        QyWakeupRecognizer recognizer = QyWakeupRecognizer.createInstance(app, "/data/app/lib");
        recognizer.setWakeupWords(List.of("你好小萌", "你好小爱"));
        recognizer.registerWpEventManagerListener(app, heard::add);
        recognizer.startWakeUp(app);
        EventManager engine = EventManager.started("wp");
        recognizer.writeWakeByte(new byte[3200], 640, 0);
        // These two different phoneme strings from the start request are both reported as the
        // first word of the set.
        engine.deliver("wp.data", "{\"word\":\"SIL n in2 h ao3 x iao3 m eng2 SIL\",\"confidence\":0.66}");
        engine.deliver("wp.data", "{\"word\":\"SIL n i2 h ao3 x iao3 m eng2 SIL\",\"confidence\":0.65}");
        // A detection that matches no configured word is passed on as its raw string.
        engine.deliver("wp.data", "{\"word\":\"SIL x iao3 ai4 SIL\",\"confidence\":0.9}");
        // Unregistering with null still stops reporting, so the later detection is not heard.
        recognizer.unRegisterWpEventManagerListener(null);
        engine.deliver("wp.data", "{\"word\":\"SIL n i2 h ao3 x iao3 m eng2 SIL\",\"confidence\":0.9}");
        recognizer.destory();

        assertEquals(List.of("你好小萌", "SIL x iao3 ai4 SIL"), heard);
        // The start request lists two variants for the first word and none for the second.
        assertEquals(List.of("initialize /data/app/lib",
                "wp.start {\"wakeup-words\":[\"SIL n i2 h ao3 x iao3 m eng2 SIL\",\"SIL n in2 h ao3 x iao3 m eng2 SIL\"]}",
                "wp.stop null"), engine.sent);
        assertEquals(640, engine.audioBytes.get());
    }
}
