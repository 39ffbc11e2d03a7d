/*
 * Runs voice recognition end to end with the microphone replaced by a Robolectric audio source and
 * the engine's answers injected through EventManager.deliver. Every test starts listening, waits
 * until the volume report arrives, and then feeds engine events. Each test then checks the ordered
 * "code text" strings the callback collected and the commands the engine was sent. The timer tests
 * set inputTimeout or processDelay and advance the main looper's clock with idle to fire them.
 * release in tearDown, or inside a test, stops the service between tests.
 */
package com.iqiyi.vr.asrservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.iqiyi.speech.asr.EventManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A voice request as the engine makes it: AsrService -> AsrClient -> the SDK stand-in -> the
 * speech add-on QyAsrWrapper -> the speech-engine stand-in, whose answers are given here.
 */
@RunWith(RobolectricTestRunner.class)
public class AsrServiceTest {
    /**
     * Callbacks arrive from the microphone's thread as well as the main thread, so a copy-on-write
     * list lets the test read it while entries are added.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private AsrService asr;

    @Before
    public void setUp() {
        // Recording permission is granted up front, because errorsReachTheCallback shows that
        // listening without it yields only "2 permission".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone hears two 100 ms frames of a tone, then nothing more
        AtomicInteger frames = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The first two reads return a full buffer and every later read returns 0 bytes,
                // so exactly two frames of audio reach the engine.
                if (frames.incrementAndGet() > 2) {
                    return 0;
                }
                for (int i = 0; i + 1 < size; i += 2) {
                    // Each 16-bit little-endian sample gets a high byte of 0x40 or 0xc0, that is
                    // +16384 or -16384, half of full scale. The test i % 8 < 4 makes two samples
                    // high and then two low, a square wave with a period of four samples.
                    data[offset + i + 1] = (byte) (i % 8 < 4 ? 0x40 : 0xc0);
                }
                return size;
            }
        });
        AsrService.initialize("YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY", "YOUR_DUER_API_KEY");
        asr = AsrService.getAsrService();
        asr.setCallback((code, text) -> results.add(code + " " + text));
    }

    @After
    public void tearDown() {
        if (asr != null) {
            asr.release();
        }
    }

    private EventManager listenDefault() throws InterruptedException {
        asr.listenVoiceDefault();
        // Polls for up to 250 × 20 ms, 5 seconds, until the volume report "3 0.5" shows the audio
        // has reached the service; the loop does not fail by itself if it never comes.
        for (int i = 0; i < 250 && !results.contains("3 0.5"); i++) {
            Thread.sleep(20);
        }
        // The engine is looked up only after listening has begun, because started returns the
        // EventManager already opened for "asr".
        return EventManager.started("asr");
    }

    @Test
    public void listenVoiceDefaultReportsStateVolumePartialAndFinal() throws Exception {
        EventManager engine = listenDefault();
        engine.deliver("asr.data", "{\"type\":\"vad\"}");
        engine.deliver("asr.data", "{\"word\":[\"打开\"],\"partial\":true}");
        engine.deliver("asr.data", "{\"type\":\"vad\",\"endofspeech\":true}");
        engine.deliver("asr.data", "{\"word\":[\"打开电影\"]}");

        // A partial word comes back as code 0 and the final word as code 1, and the end-of-speech
        // vad event sends asr.stop, which produces the closing code-4 entry.
        assertEquals(List.of("4 开始监听", "3 0.5", "0 打开", "1 打开电影", "4 监听结束"), results);
        assertTrue(engine.sent.get(0), engine.sent.get(0).contains("\"client_id\":\"YOUR_VALROVIA_APP_ID_DEFAULT\""));
        assertTrue(engine.sent.get(0).contains("\"vad\":true"));
        assertTrue(engine.sent.contains("asr.stop {}"));
        // 6400 bytes are the two full reads the audio source gives before it returns 0.
        assertEquals(6400, engine.audioBytes.get());
    }

    @Test
    public void errorsReachTheCallback() throws Exception {
        listenDefault().deliver("asr.error", "network");
        assertEquals(List.of("4 开始监听", "3 0.5", "2 network", "4 监听结束"), results);

        results.clear();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        asr.listenVoiceDefault();
        assertEquals(List.of("2 permission"), results);
    }

    @Test
    public void inputTimeoutRepeatsUntilAResultOnAServiceMadeOffTheMainThread() throws Exception {
        // The service from setUp is released so the next getAsrService call builds a new one on
        // the thread created below.
        asr.release();
        // the engine's thread has no Looper
        Thread engineThread = new Thread(() -> asr = AsrService.getAsrService());
        engineThread.start();
        // join waits up to 5 seconds for the thread to finish creating the service before
        // callbacks and timers are set on it.
        engineThread.join(5000);
        asr.setCallback((code, text) -> results.add(code + " " + text));
        asr.setInputTimeout(1000);
        EventManager engine = listenDefault();
        // With a 1000 ms input timeout, 2000 ms of looper time with no result fires the timeout
        // twice, giving the two "7 inputTimeout" entries before the result ends the repeating.
        idle(2000);
        engine.deliver("asr.data", "{\"word\":[\"打开\"]}");
        idle(3000);

        assertEquals(List.of("4 开始监听", "3 0.5", "7 inputTimeout", "7 inputTimeout", "1 打开", "4 监听结束"), results);
    }

    @Test
    public void processDelayQuitsVoiceAfterTheLastPartial() throws Exception {
        asr.setProcessDelay(800);
        EventManager engine = listenDefault();
        engine.deliver("asr.data", "{\"word\":[\"打开\"],\"partial\":true}");
        idle(500);
        engine.deliver("asr.data", "{\"word\":[\"打开电\"],\"partial\":true}");
        idle(500);
        // After two partials 500 ms apart and another 500 ms, only 500 ms have passed since the
        // last partial, less than the 800 ms delay, so listening has not ended yet.
        assertEquals(List.of("4 开始监听", "3 0.5", "0 打开", "0 打开电"), results);
        // 300 ms more brings the time since the last partial to 800 ms, the process delay, so the
        // end entry appears and asr.cancel is sent instead of asr.stop.
        idle(300);

        assertEquals("4 监听结束", results.get(4));
        // With a process delay set, the start command carries "vad":false rather than the
        // "vad":true of the default listen.
        assertTrue(engine.sent.get(0).contains("\"vad\":false"));
        assertTrue(engine.sent.contains("asr.cancel {}"));
    }

    @Test
    public void releaseDropsThePendingTimers() throws Exception {
        asr.setInputTimeout(1000);
        asr.setProcessDelay(800);
        listenDefault().deliver("asr.data", "{\"word\":[\"打开\"],\"partial\":true}");
        asr.release();
        // asr is cleared so tearDown does not release the service a second time.
        asr = null;
        // 3000 ms is longer than both the 1000 ms timeout and the 800 ms delay, so any timer that
        // survived release would add an entry here.
        idle(3000);

        assertEquals(List.of("4 开始监听", "3 0.5", "0 打开"), results);
    }

    @Test
    public void listenVoiceForBarrageWithResultInstant() throws Exception {
        asr.listenVoiceForBarrage();
        // Unlike listenDefault, this test does not wait for the volume report, so volume entries
        // may come at any point and are filtered out below.
        EventManager engine = EventManager.started("asr");
        asr.resultInstant();
        engine.deliver("asr.data", "{\"word\":[\"好看\"]}");

        assertTrue(engine.sent.get(0).contains("\"client_id\":\"YOUR_VALROVIA_APP_ID_BARRAGE\""));
        assertTrue(engine.sent.contains("asr.stop {}"));
        // the microphone's volume (code 3) comes from its own thread at any time
        List<String> states = new ArrayList<>(results);
        states.removeIf(r -> r.startsWith("3 "));
        // Only the last three non-volume entries are compared, since further start or volume
        // entries may come before them.
        assertEquals(List.of("4 开始监听", "1 好看", "4 监听结束"), states.subList(states.size() - 3, states.size()));
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time, running every message and timer that
        // falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
