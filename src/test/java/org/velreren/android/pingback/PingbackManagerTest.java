/*
 * Exercises the pingback pipeline end to end against a local PingbackServer: immediate, delayed,
 * batched, retried, guaranteed, deduplicated and prevented pingbacks. setUp starts the server on a
 * free port, points the pingback host at it and runs clientStart. tearDown stops the server and
 * runs clientExit, which clears the static singletons by reflection but leaves the database, so a
 * later clientStart acts like a new process reading the old store. Tests read stored rows through
 * store() and sent ones through the server's received list. They wait with await() for background
 * sends and use advance() for time-driven ones.
 */
package org.velreren.android.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.android.pingback.biz.PingbackMaker;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.db.PingbackSQLiteDataSource;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import pingbackserver.PingbackServer;

@RunWith(RobolectricTestRunner.class)
public class PingbackManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PingbackServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
        server = PingbackServer.start(0);
        port = server.getPort();
        // setPrevent(null) clears any filter that an earlier test left in the static state.
        PingbackManager.setPingbackHost("pingback.example:" + port);
        PingbackManager.setPrevent(null);
        clientStart();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        clientExit();
        PingbackManager.setLogger(null);
    }

    /** The app's start: pingback set up and started, stored pingbacks sent. */
    private void clientStart() {
        PingbackManagerFactory.initPingbackManager(app, PingbackManager.getDefaultBizKey());
        PingbackManager.start();
    }

    /** The process ends: the singletons go, the database stays. */
    private static void clientExit() throws Exception {
        if (PingbackManager.isInitialized()) {
            PingbackManager.stop();
        }
        // Each singleton is cleared so the next init builds a new one.
        staticField(InternalScheduler.class, "sInstance").set(null, null);
        SharedEnv env = SharedEnv.getInstance();
        env.setPingbackDataSource(null);
        env.setMmkvDataSource(null);
        // The looper is reached through the schedule manager, so it must be quit before that field
        // is nulled below.
        env.getScheduleManager().getHandler().getLooper().quit();
        Field scheduleManager = SharedEnv.class.getDeclaredField("mScheduleManager");
        scheduleManager.setAccessible(true);
        scheduleManager.set(env, null);
        ((Map<?, ?>) staticField(PingbackManagerFactory.class, "sManagers").get(null)).clear();
        staticField(PingbackManager.class, "sInitialized").set(null, false);
        staticField(PingbackManager.class, "sChecker").set(null, null);
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static PingbackDataSource store() {
        return SharedEnv.getInstance().getPingbackDataSource();
    }

    /**
     * Polls every 20 ms for up to about 10 s, then asserts.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Advances the clock of the alarms and of the pingback code, 5 s at a time. */
    private static void advance(long seconds) throws InterruptedException {
        // Steps 5 s at a time with a 30 ms sleep before each slice; the last slice is shorter, so
        // 101 gives twenty 5 s steps and one 1 s step.
        for (long step = 0; step < seconds; step += 5) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(Math.min(5, seconds - step), TimeUnit.SECONDS);
        }
        // Lets work set off by the last slice finish before the caller asserts.
        Thread.sleep(300);
    }

    private List<PingbackServer.Received> received() {
        return server.received;
    }

    private static Map<String, String> params(String key, String value) {
        return Collections.singletonMap(key, value);
    }

    @Test
    public void anActPingbackIsSentAtOnceWithTheGlobalParameters() throws Exception {
        // Global parameters are added to every pingback, one as a fixed value and one from a
        // supplier.
        PingbackManager.addGlobalParameter("p1", "2_22_222");
        PingbackManager.addGlobalParameter("u", () -> "device-1");
        // The pingback's own u beats the global u, as the last assertion shows.
        PingbackMaker.act("20", "home", "top", null, params("u", "own")).send();

        await(() -> received().size() == 1);
        PingbackServer.Received pingback = received().get(0);
        assertEquals("POST /act", pingback.method + " " + pingback.path);
        assertEquals("20", pingback.params.get("t"));
        assertEquals("home", pingback.params.get("rpage"));
        assertEquals("2_22_222", pingback.params.get("p1"));
        assertEquals("own", pingback.params.get("u"));
    }

    @Test
    public void aDelayedPingbackIsStoredAndSentWhenItsTimeComes() throws Exception {
        // A 100000 ms delay stores the pingback under policy 0 instead of sending it.
        PingbackMaker.qos("load", params("n", "1"), 100000).send();
        await(() -> store().getPingbackCount(0) == 1);

        // At 99 s nothing has gone out; two more seconds pass the 100 s mark.
        advance(99);
        assertEquals(0, received().size());
        advance(2);
        // Sending it also removes the row from the store.
        await(() -> received().size() == 1 && store().getAllCount() == 0);
        assertEquals("load", received().get(0).params.get("ct"));
    }

    @Test
    public void accumulatedPingbacksGoOutTogetherOnceABatchIsFull() throws Exception {
        // Nine accumulated pingbacks are stored one by one under policy 2, and none is sent.
        for (int i = 1; i <= 9; i++) {
            final int stored = i;
            Pingback.accumulatePingback().initUrl(PingbackManager.getBaseUrl() + "/b").usePostMethod()
                    .addParam("n", String.valueOf(i)).send();
            await(() -> store().getPingbackCount(2) == stored);
        }
        assertEquals(0, received().size());

        // The tenth fills the batch, and all ten go out together, emptying the store.
        Pingback.accumulatePingback().initUrl(PingbackManager.getBaseUrl() + "/b").addParam("n", "10").send();
        await(() -> received().size() == 10 && store().getAllCount() == 0);
    }

    @Test
    public void alarmsFireInTimeOrderWhateverOrderTheyWereSet() throws Exception {
        // Set in the order 100, 300, 200 s; ct holds each delay so the send order can be read
        // back.
        int[] delays = {100, 300, 200};
        for (int i = 0; i < delays.length; i++) {
            final int stored = i + 1;
            PingbackMaker.qos(String.valueOf(delays[i]), null, delays[i] * 1000L).send();
            await(() -> store().getPingbackCount(0) == stored);
        }

        // 101 s releases only the 100 s alarm; 100 s more reaches 201 s, releasing the 200 s alarm
        // but not the 300 s one.
        advance(101);
        await(() -> received().size() == 1);
        advance(100);
        await(() -> received().size() == 2);
        assertEquals("200", received().get(1).params.get("ct"));
    }

    @Test
    public void aFailedActPingbackIsRetriedWhenTheServerIsBack() throws Exception {
        // With the server down, the act pingback fails and is stored under policy 0.
        server.stop();
        PingbackMaker.act("20", params("n", "1")).send();
        await(() -> store().getPingbackCount(0) == 1);

        // Same port, since the host set in setUp names it.
        server = PingbackServer.start(port);
        // 31 s later the stored pingback has been retried and sent.
        advance(31);
        await(() -> received().size() == 1 && store().getAllCount() == 0);
    }

    @Test
    public void aGuaranteedPingbackIsKeptAndSentOnTheNextClientStart() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        // Collects log messages so the test can wait for the discard line.
        PingbackManager.setLogger((priority, tag, message) -> log.add(message));
        server.stop();
        PingbackMaker.player("13", params("n", "1")).send();
        // The player pingback is logged as discarded with 1000, yet one row remains for
        // getPingbackCount(-1, 1).
        await(() -> log.stream().anyMatch(line -> line.startsWith("discarded (1000)")));
        assertEquals(1, store().getPingbackCount(-1, 1));

        // A simulated restart with the server back sends the kept row on the new start.
        clientExit();
        server = PingbackServer.start(port);
        clientStart();
        await(() -> received().size() == 1 && store().getAllCount() == 0);
        assertEquals("13", received().get(0).params.get("t"));
    }

    @Test
    public void theStoreKeepsPingbacksWholeAcrossARestart() throws Exception {
        Pingback pingback = PingbackMaker.qos("load", params("n", "1"), 100000);
        pingback.send();
        await(() -> store().getAllCount() == 1);

        clientExit();
        // A new data source reads the database directly after the singletons are gone.
        Pingback stored = new PingbackSQLiteDataSource(app).getAll().get(0);
        assertEquals(pingback.getUuidValue(), stored.getUuidValue());
        // Target send time is the creation time plus the 100000 ms delay.
        assertEquals(pingback.getCreateAt() + 100000, stored.getSendTargetTimeMillis());
        assertEquals(0, stored.getTimingPolicy());
        assertEquals("load", stored.getParams().get("ct"));
        assertTrue(stored.isFromDb());
    }

    @Test
    public void duplicatesAndPreventedPingbacksAreDropped() throws Exception {
        Pingback pingback = PingbackMaker.act("20", params("n", "1"));
        pingback.send();
        // Sending the same pingback twice reaches the server once.
        pingback.send();
        // Drops any pingback whose n is 2.
        PingbackManager.setPrevent(p -> "2".equals(p.getParams().get("n")));
        PingbackMaker.act("20", params("n", "2")).send();
        PingbackMaker.act("20", params("n", "3")).send();

        await(() -> received().size() == 2);
        // Waits after the second arrival so a late extra one would be counted.
        Thread.sleep(300);
        assertEquals(2, received().size());
        // The second pingback received is n=3, so both the duplicate of n=1 and n=2 were dropped.
        assertEquals("3", received().get(1).params.get("n"));
    }

    @Test
    public void alarmsMissedOfflineAreMadeUpWhenTheNetworkComesBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the same network can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        PingbackMaker.qos("load", params("n", "1"), 100000).send();
        await(() -> store().getPingbackCount(0) == 1);
        // With no active network, the alarm comes due at 101 s and nothing is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        advance(101);
        assertEquals(0, received().size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The connectivity broadcast announces the restored network; within 61 more seconds the
        // missed pingback goes out.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(61);
        await(() -> received().size() == 1 && store().getAllCount() == 0);
    }

    @Test
    public void anInitCheckerSetsPingbackUpOnFirstUseOnly() throws Exception {
        // Starts from a cleared state, so the manager is not initialized.
        clientExit();
        AtomicInteger checks = new AtomicInteger();
        // The checker initializes the manager; the count shows it ran once even though start and
        // send both came after it.
        PingbackManager.registerInitChecker(() -> {
            checks.incrementAndGet();
            PingbackManagerFactory.initPingbackManager(app, PingbackManager.getDefaultBizKey());
        });
        PingbackManager.start();
        PingbackMaker.act("20", params("n", "1")).send();

        await(() -> received().size() == 1);
        assertEquals(1, checks.get());
    }

    @Test
    public void aDefaultBizKeyOnceSetStaysAndAnEmptyHostIsRefused() {
        String key = PingbackManager.getDefaultBizKey();
        // Setting the same key and then another one leaves the first key in place.
        PingbackManager.setDefaultBizKey(key);
        PingbackManager.setDefaultBizKey("other");
        assertEquals(key, PingbackManager.getDefaultBizKey());
        try {
            PingbackManager.setPingbackHost("");
            throw new AssertionError("an empty host was taken");
        } catch (IllegalArgumentException expected) {
            assertEquals("http://pingback.example:" + port, PingbackManager.getBaseUrl());
        }
    }
}
