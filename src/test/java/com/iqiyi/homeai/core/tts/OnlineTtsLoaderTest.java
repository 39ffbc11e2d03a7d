/*
 * Runs OnlineTtsLoader against a local TTS server, whose URL the loader takes from a supplier.
 * Every success or failure the handler receives is collected as one text line. The first test
 * checks the audio sizes and the request parameters for two texts. The second counts the requests
 * a server error causes, with and without offline TTS available.
 */
package com.iqiyi.homeai.core.tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.homeai.core.engine.speech.tts.TtsContract.TtsResultHandler;

import example.tts.TtsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Online TTS against the TTS server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTtsLoaderTest {
    /**
     * Thread-safe list, because the handler may add results while the test thread reads its size.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Returned to the loader through isOfflineAvailable; the second test sets it to true between
     * its two requests.
     */
    private boolean offlineAvailable;
    private final TtsResultHandler handler = new TtsResultHandler() {
        @Override
        public boolean isOfflineAvailable() {
            return offlineAvailable;
        }

        @Override
        public void onSuccess(long reqId, byte[] data, String format, boolean online) {
            results.add(reqId + " " + data.length + " " + format + " " + online);
        }

        @Override
        public void onFailure(boolean retry, long reqId, int error, String message) {
            results.add(reqId + " " + error + " " + message);
        }
    };
    private OnlineTtsLoader loader;

    @Before
    public void setUp() throws Exception {
        TtsServer.start();
        // Cleared because the request counts asserted below are totals over the test.
        TtsServer.requests.clear();
        loader = new OnlineTtsLoader(RuntimeEnvironment.getApplication(), () -> TtsServer.URL);
    }

    /**
     * Runs 100 ms of main-looper time per round, for up to 600 rounds, and stops early once count
     * results are in. It never fails by itself, so the assertions after it catch a shortfall.
     */
    private void awaitResults(int count) throws InterruptedException {
        for (int i = 0; i < 600 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void twoTextsAtTwoSpeedsAndPitches() throws Exception {
        loader.start("device-1", "app-1", "seed", 1, "你好", "pcm", "tone-7", 3, 7, handler);
        loader.start("device-1", "app-1", "seed", 2, "hello world", "pcm", "tone-7", 8, 2, handler);
        awaitResults(2);

        // 2 characters of 2000 samples (speed 0.8) and 11 of 1200 (speed 4/3), 2 bytes each
        assertEquals(List.of("1 8000 pcm true", "2 26400 pcm true"), results.stream().sorted().toList());
        // Each recorded request is a map of its parameters; speed 3 and pitch 7 arrive as 0.8 and
        // 1.1.
        Map<String, String> first = TtsServer.requests.stream().filter(r -> r.get("script").equals("你好")).findFirst().get();
        assertEquals("0.8", first.get("speed"));
        assertEquals("1.1", first.get("pitch"));
        assertEquals("tone-7 device-1 app-1 1 pcm", first.get("toneId") + " " + first.get("qyid") + " "
                + first.get("app") + " " + first.get("useCache") + " " + first.get("fmt"));
    }

    @Test
    public void aServerErrorIsRetriedThreeTimesUnlessOfflineTtsCanTakeOver() throws Exception {
        loader.start("device-1", "app-1", "seed", 3, "", "pcm", "tone-7", 5, 5, handler);
        awaitResults(1);
        // An empty script fails with error -3, and the message is the server's JSON body.
        assertEquals(List.of("3 -3 {\"code\":\"E00001\",\"msg\":\"empty script\"}"), results);
        // Four requests: the first one plus three retries.
        assertEquals(4, TtsServer.requests.size());

        results.clear();
        offlineAvailable = true;
        loader.start("device-1", "app-1", "seed", 4, "", "pcm", "tone-7", 5, 5, handler);
        awaitResults(1);
        assertEquals(List.of("4 -3 {\"code\":\"E00001\",\"msg\":\"empty script\"}"), results);
        // Only one more request is made (the count goes from 4 to 5): with offline TTS available,
        // the failure is reported without retrying.
        assertEquals(5, TtsServer.requests.size());
    }
}
