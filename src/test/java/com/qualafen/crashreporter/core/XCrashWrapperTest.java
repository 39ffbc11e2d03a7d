/*
 * Tests XCrashWrapper end to end. A crash on a worker thread is caught and written as a tombstone;
 * on Wi-Fi or Ethernet it is posted to the local CrashReportServer's /crash path, whose recorded
 * body and query the tests read. The ICrashCallback in params logs each call into calls. setUp
 * starts the server, empties its reports, makes it accept and sets Wi-Fi; tearDown stops the
 * loopback. The tests cover sending at crash time, keeping refused or deferred tombstones, the
 * daily limit, later background sending with values saved at crash time, and launch crash counting
 * per process.
 */
package com.qualafen.crashreporter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualafen.crashreporter.generic.CrashReportParams;
import com.qualafen.crashreporter.generic.ICrashCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.Loopback;
import example.crashreport.CrashReportServer;
import example.crashreport.CrashReportServer.Report;
import xcrash.TombstoneManager;

@RunWith(RobolectricTestRunner.class)
public class XCrashWrapperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The wrapper is a singleton kept across tests, so each test calls init again with params.
     */
    private final XCrashWrapper wrapper = XCrashWrapper.getInstance();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Shared params: setProcessName and setCrpo change this object, so a later init in the same
     * test sees the change.
     */
    private final CrashReportParams params = new CrashReportParams().setProcessName(app.getPackageName())
            .setV("2.1.0").setCrpo("7").setCrplg("cn").setBuildVersion("20260101")
            .setCallback(new ICrashCallback() {
                @Override
                public JSONObject getAppData(String process, boolean isOnCrash, int level) {
                    // Logs the process, whether the call happens during the crash, and the level,
                    // so tests can tell crash-time calls from background-send calls.
                    calls.add("getAppData " + process + " " + isOnCrash + " " + level);
                    try {
                        return new JSONObject().put("uid", "u1");
                    } catch (JSONException e) {
                        throw new AssertionError(e);
                    }
                }

                @Override
                public void onCrash(JSONObject log, int level, String msg) {
                    calls.add("onCrash " + level + " " + firstLine(log));
                }
            });

    @Before
    public void setUp() throws Exception {
        CrashReportServer.start();
        CrashReportServer.reports.clear();
        CrashReportServer.failing = false;
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        Loopback.stop();
    }

    /**
     * Replaces the shadow's active network with a connected one of the given type, which decides
     * whether crashes are sent.
     */
    static void network(int type) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** An uncaught exception on a worker thread, as the app would have. */
    private static void crash(String message) throws InterruptedException {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "worker");
        worker.start();
        // The assertions after a call read results straight away, so they rely on the crash being
        // handled before the worker thread ends. The 10 second bound keeps a stuck handler from
        // hanging the test.
        worker.join(10000);
    }

    private static String firstLine(JSONObject log) {
        // Returns the first line of the crash message, which holds the exception class and
        // message.
        return log.optString("CrashMsg").split("\n")[0];
    }

    @Test
    public void aJavaCrashIsWrittenReportedAndCounted() throws Exception {
        wrapper.init(app, 5, 100, params);
        crash("boom");

        List<Report> crashes = CrashReportServer.at("/crash");
        assertEquals(1, crashes.size());
        JSONObject log = crashes.get(0).body;
        assertEquals("java.lang.IllegalStateException: boom", firstLine(log));
        assertEquals("worker", log.getString("Tname"));
        assertEquals("u1", log.getJSONObject("AppData").getString("uid"));
        // crpo, crplg and v come from params; the other values are the ones this crash is expected
        // to carry.
        assertEquals("5 0 0 7 cn 2.1.0", String.join(" ", crashes.get(0).query.get("t"), crashes.get(0).query.get("sm"),
                crashes.get(0).query.get("ct"), crashes.get(0).query.get("crpo"), crashes.get(0).query.get("crplg"),
                crashes.get(0).query.get("v")));
        // onCrash runs before getAppData, both at level 3, and getAppData is told it is being
        // called during the crash.
        assertEquals(Arrays.asList("onCrash 3 java.lang.IllegalStateException: boom",
                "getAppData " + app.getPackageName() + " true 3"), calls);
        // sent: the tombstone is gone, its copy kept as the last one
        assertEquals(0, TombstoneManager.getAllTombstones().length);
        assertTrue(wrapper.getLastCrashFileName(true).endsWith("/java_crash_last"));
    }

    @Test
    public void aCrashTheServerRefusesIsKept() throws Exception {
        CrashReportServer.failing = true;
        wrapper.init(app, 5, 100, params);
        crash("refused");

        File[] kept = TombstoneManager.getAllTombstones();
        assertEquals(1, kept.length);
        // The refused tombstone stays on disk, and it is the file the wrapper names as the last
        // crash file.
        assertEquals(kept[0].getAbsolutePath(), wrapper.getLastCrashFileName(true));
    }

    @Test
    public void crashesOverTheDailyCountAreDeletedUnsent() throws Exception {
        // A daily count of 1, so the second crash is deleted without being sent.
        wrapper.init(app, 1, 100, params);
        crash("first");
        crash("second");

        assertEquals(1, CrashReportServer.at("/crash").size());
        assertEquals(0, TombstoneManager.getAllTombstones().length);
    }

    @Test
    public void keptTombstonesAreSentInTheBackgroundWithTheirCrashTimeValues() throws Exception {
        // On a mobile network the crashes are written but not sent, which leaves three tombstones
        // to age by hand.
        network(ConnectivityManager.TYPE_MOBILE);
        wrapper.init(app, 5, 100, params);
        crash("too old");
        crash("sent");
        crash("too close to the one before");
        File[] kept = TombstoneManager.getAllTombstones();
        assertEquals(3, kept.length);
        assertEquals(0, CrashReportServer.reports.size());
        long now = System.currentTimeMillis();
        // The first is 49 hours old, the second 10 minutes old, and the third 5 seconds after the
        // second; only the second is expected to be sent.
        kept[0].setLastModified(now - 49 * 3600_000L);
        kept[1].setLastModified(now - 600_000);
        kept[2].setLastModified(now - 595_000);
        // Changed after the crashes, yet the report still carries 7, the value saved at crash
        // time.
        params.setCrpo("8");

        wrapper.sendCrashReportBackground();
        // On mobile the background send does nothing.
        assertEquals(3, TombstoneManager.getAllTombstones().length); // not on Wi-Fi or Ethernet
        network(ConnectivityManager.TYPE_ETHERNET);
        wrapper.sendCrashReportBackground();
        // Waits up to 10 seconds for the background send to clear the tombstones.
        for (int i = 0; i < 200 && TombstoneManager.getAllTombstones().length > 0; i++) {
            Thread.sleep(50);
        }

        assertEquals(0, TombstoneManager.getAllTombstones().length);
        List<Report> crashes = CrashReportServer.at("/crash");
        assertEquals(1, crashes.size());
        JSONObject log = crashes.get(0).body;
        assertEquals("java.lang.IllegalStateException: sent", firstLine(log));
        // sm is 2 for this background send, where the crash-time send gave 0.
        assertEquals("2", crashes.get(0).query.get("sm"));
        assertEquals("7", crashes.get(0).query.get("crpo"));
        assertEquals("20260101", log.getString("BuildTime"));
        assertEquals("u1", log.getJSONObject("AppData").getString("uid"));
        assertTrue(calls.contains("getAppData " + app.getPackageName() + " false 3"));
    }

    @Test
    public void launchCrashesAreCountedUntilCleared() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        wrapper.init(app, 5, 100, params);
        crash("a");
        crash("b");
        // Re-inits under a ":push" process name; the crash there is not counted with the main
        // process's launch crashes.
        wrapper.init(app, 5, 100, params.setProcessName(app.getPackageName() + ":push"));
        crash("in another process");

        CrashInfo info = wrapper.getLaunchCrashCount();
        assertEquals(2, info.javaLaunchCrashCount);
        assertEquals(0, info.crashClearCount);
        // Zeroes the launch crash count and adds one to the clear count.
        wrapper.clearLaunchCrashCount();
        info = wrapper.getLaunchCrashCount();
        assertEquals(0, info.javaLaunchCrashCount);
        assertEquals(1, info.crashClearCount);

        wrapper.init(app, 5, 100, params.setProcessName(app.getPackageName()));
        crash("c");
        assertEquals(1, wrapper.getLaunchCrashCount().javaLaunchCrashCount);
        // Zeroes the launch crash count without touching the clear count.
        wrapper.clearLaunchCrashCountNormally();
        assertEquals(0, wrapper.getLaunchCrashCount().javaLaunchCrashCount);
        assertEquals(1, wrapper.getLaunchCrashCount().crashClearCount);
        wrapper.clearCrashClearCount();
        assertEquals(0, wrapper.getLaunchCrashCount().crashClearCount);
        // None of this test's crashes was sent, so no last copy is expected.
        assertFalse(new File(app.getFilesDir(), "app/crash/java_crash_last").exists());
    }
}
