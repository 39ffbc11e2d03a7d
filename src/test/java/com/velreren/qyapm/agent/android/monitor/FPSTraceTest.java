/*
 * FPSTrace adds frame stats until markFinished, after which further stats are ignored: the third
 * call leaves the refresh count at 2. Skipped frames 5 plus 1 over 50 plus 70 frames give 0.05,
 * and the trace takes its plugin name and version from the started QyApm.
 */
package com.velreren.qyapm.agent.android.monitor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.velreren.qyapm.agent.android.QyApm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FPSTraceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anFpsTraceAddsFramesUntilFinished() {
        QyApm.start(app, false);
        FPSTrace trace = new FPSTrace("player");
        trace.addFrameStats(1000, 50, 5);
        trace.addFrameStats(1000, 70, 1);
        trace.markFinished();
        trace.addFrameStats(1000, 10, 10);

        assertEquals(60, trace.getFrameRate());
        assertEquals(0.05, trace.getSkipFrameRate(), 1e-9);
        assertEquals(2, trace.getRefreshCount());
        assertEquals(app.getPackageName(), trace.getPluginName());
        assertEquals("VR.1.0.0", trace.getPluginVersion());
    }
}
