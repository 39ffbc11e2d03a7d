/*
 * Checks the capture listener against the headset's record and capture broadcasts and its
 * recording flag. Broadcasts sent between `Startcapturescreenlistener` and
 * `Stopcapturescreenlistener` must reach the callback, and broadcasts sent after stopping must
 * not. `CaptureIsRecording` is read before and after overriding the system property.
 */
package com.velreren.vr.capturescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The headset's record and capture broadcasts reach the engine's CapturescreenCallback while the
 * listener runs; the recording state is the headset's system property.
 */
@RunWith(RobolectricTestRunner.class)
public class QYCapturescreenlistenerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a record broadcast with `action_type` 1 and a capture broadcast with no extras. It
     * then idles the main looper so any registered receivers run before the caller looks at the
     * events.
     */
    private void headsetSends() {
        app.sendBroadcast(new Intent("pvr.intent.action.ACTION_RECORD").putExtra("action_type", 1));
        app.sendBroadcast(new Intent("pvr.intent.action.ACTION_CAPTURE"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recordAndCaptureReachTheCallbackUntilStopped() {
        List<String> events = new ArrayList<>();
        QYCapturescreenlistener listener = new QYCapturescreenlistener();
        listener.setCallback(new CapturescreenCallback() {
            public void onRecord(int type) { events.add("record " + type); }
            public void onCapture(int type) { events.add("capture " + type); }
        });
        listener.Startcapturescreenlistener();
        headsetSends();
        listener.Stopcapturescreenlistener();
        headsetSends();
        // Only the first pair arrives, because stopping must remove delivery. The capture
        // broadcast has no type extra, so it reaches `onCapture` with -1.
        assertEquals(List.of("record 1", "capture -1"), events);

        assertFalse(listener.CaptureIsRecording());
        // With the property unset the flag is false; setting `pvr.screen.action` to `record` must
        // turn it true.
        ShadowSystemProperties.override("pvr.screen.action", "record");
        assertTrue(listener.CaptureIsRecording());
    }
}
