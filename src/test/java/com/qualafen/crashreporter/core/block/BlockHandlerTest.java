/*
 * Tests main-thread block detection. BlockLoopMonitor is set as the main looper's message printer,
 * and dispatch feeds it the same start and end lines around a busy spin. BlockHandler is set in
 * setUp to sample every message, with a 500 ms threshold and crpo 7. On Wi-Fi it posts a stall
 * over the threshold to /block. It also counts frames per activity session and sends them to
 * /frozen when the app returns to the foreground.
 */
package com.qualafen.crashreporter.core.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.qualafen.crashreporter.generic.CrashReportParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import example.Loopback;
import example.crashreport.CrashReportServer;
import example.crashreport.CrashReportServer.Report;

@RunWith(RobolectricTestRunner.class)
public class BlockHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BlockLoopMonitor monitor;

    @Before
    public void setUp() throws Exception {
        CrashReportServer.start();
        CrashReportServer.reports.clear();
        network(ConnectivityManager.TYPE_WIFI);
        BlockHandler.getInstance().init(app, app.getPackageName(),
                new CrashReportParams().setCrpo("7").setBlockSwitch(1).setBlockSamplerRate("1").setBlockThresholdMills(500));
        monitor = new BlockLoopMonitor();
        // Installs the monitor as the looper would use it; dispatch also calls it directly.
        Looper.getMainLooper().setMessageLogging(monitor);
    }

    @After
    public void tearDown() {
        Loopback.stop();
    }

    private static void network(int type) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * One message on the main thread that runs for ms, told to the monitor as the main looper
     * tells its printer. The thread's CPU clock is Robolectric's: the message moves it by ms.
     */
    private void dispatch(long ms) {
        monitor.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
        stallMainThread(ms);
        monitor.println("<<<<< Finished to Handler (android.os.Handler) {1} null");
    }

    private static void stallMainThread(long ms) {
        // Spins on wall time rather than sleeping, so the main thread stays in this method, where
        // the sampled stack is expected to find it.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
        // Then moves Robolectric's clock by the same amount, which is the value the reported
        // ttcost matches exactly.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    private static List<Report> awaitReports(String path) throws InterruptedException {
        // Polls every 50 ms for at most 5 seconds, since reports are sent off the main thread.
        for (int i = 0; i < 100 && CrashReportServer.at(path).isEmpty(); i++) {
            Thread.sleep(50);
        }
        return CrashReportServer.at(path);
    }

    @Test
    public void aStallOverTheThresholdIsReportedWithTheSampledStack() throws Exception {
        dispatch(1000);

        List<Report> blocks = awaitReports("/block");
        assertEquals(1, blocks.size());
        JSONObject report = blocks.get(0).body;
        String stack = report.getString("stack");
        assertTrue(stack, stack.contains("\"main\" prio="));
        assertTrue(stack, stack.contains("at " + BlockHandlerTest.class.getName() + ".stallMainThread("));
        assertEquals(1, report.getInt("btype"));
        // ttcost equals the advanced clock, while tcost is wall time and may run a little over.
        assertEquals(1000, report.getLong("ttcost"));
        assertTrue(report.getLong("tcost") >= 1000);
        assertEquals("7", report.getString("crpo"));
        assertEquals("7", blocks.get(0).query.get("crpo"));
    }

    @Test
    public void noBlockIsReportedUnderTheThresholdOrOffWifi() throws Exception {
        // 300 ms is under the 500 ms threshold; the 700 ms stall that follows is over it but
        // happens on a mobile network.
        dispatch(300);
        network(ConnectivityManager.TYPE_MOBILE);
        dispatch(700);
        // Gives any asynchronous send time to arrive before checking that none did.
        Thread.sleep(500);

        assertEquals(0, CrashReportServer.reports.size());
    }

    @Test
    public void aSessionsFramesAreSentWhenTheAppComesBack() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start().resume();
        dispatch(1);
        dispatch(1);
        // Two short messages and one 600 ms message, so one frame in three is expected to be
        // frozen.
        dispatch(600);
        activity.pause().stop();
        // Nothing is sent while the app is in the background; restart brings it back and triggers
        // the send.
        assertEquals(0, CrashReportServer.at("/frozen").size());
        activity.restart();

        List<Report> frozen = awaitReports("/frozen");
        assertEquals(1, frozen.size());
        JSONObject stats = frozen.get(0).body;
        assertEquals(3, stats.getInt("frames"));
        assertEquals(1, stats.getInt("frozenFrames"));
        assertTrue(stats.getLong("frozenCost") >= 600);
    }
}
