/*
 * Tests that MemoryMonitor posts MemoryStats to the process-wide TaskQueue only when QyApm's
 * memory switch is on when the monitor is created. setUp turns the switch on and drains the queue,
 * since the singleton keeps entries across tests.
 */
package com.velreren.qyapm.agent.android.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.utils.TaskQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoryMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        QyApm.setMemMonitorSwitch(true);
        while (TaskQueue.getInstance().poll() != null) {
            // the queue starts empty
        }
    }

    @Test
    public void memoryValuesAreQueuedAtEachTimePoint() throws Exception {
        QyApm.start(app, true);
        MemoryMonitor monitor = new MemoryMonitor("proc");
        assertTrue(monitor.registerNative(0));
        monitor.start();

        Object stats = null;
        // Polls up to 100 times at 50 ms, about 5 s, for the first sample from the monitor's own
        // thread.
        for (int i = 0; i < 100 && stats == null; i++) {
            Thread.sleep(50);
            stats = TaskQueue.getInstance().poll();
        }
        MemoryStats memory = (MemoryStats) stats;
        assertEquals("proc", memory.processName);
        // The first sample is at time point 1.
        assertEquals(1, memory.timePoint);
        assertTrue(memory.name, memory.value > 0);
    }

    @Test
    public void theMemorySwitchOffKeepsTheMonitorOff() throws Exception {
        QyApm.start(app, false);
        // Turned off after start but before the monitor exists, which is when the monitor reads
        // it.
        QyApm.setMemMonitorSwitch(false);
        MemoryMonitor monitor = new MemoryMonitor("proc");

        assertFalse(monitor.registerNative(0));
        monitor.start();
        assertNull(TaskQueue.getInstance().poll());
        QyApm.setMemMonitorSwitch(true);
        assertFalse(monitor.isEnabled()); // decided once
    }
}
