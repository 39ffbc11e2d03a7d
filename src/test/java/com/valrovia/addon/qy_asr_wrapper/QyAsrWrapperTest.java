/*
 * Runs QyAsrWrapper against the speech engine's EventManager as it exists for tests. That class
 * records each command sent to it in sent, counts audio bytes in audioBytes, and lets a test
 * deliver engine events by name. record flattens each VoiceResult into "STATUS details #speechId",
 * so a whole session is checked as one list. The finish timeout is driven by advancing the main
 * looper's clock.
 */
package com.valrovia.addon.qy_asr_wrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.iqiyi.speech.asr.EventManager;
import com.valrovia.addon.interfaces.asr.IAudioSpeechRecognizer.VOICEMODE;
import com.valrovia.addon.interfaces.asr.IAudioSpeechRecognizer.VoiceParam;
import com.valrovia.addon.interfaces.asr.IAudioSpeechRecognizer.VoiceResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The speech add-on over the speech-engine stand-in, whose events are given here. */
@RunWith(RobolectricTestRunner.class)
public class QyAsrWrapperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final QyAsrWrapper wrapper = QyAsrWrapper.createInstance(app);
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * EventManager.started fetches the engine that the wrapper opened under the name "asr", so it
     * must follow startRecognition.
     */
    private EventManager start(VoiceParam param) {
        wrapper.startRecognition(app, param, this::record);
        return EventManager.started("asr");
    }

    private void record(VoiceResult r) {
        String text = "";
        switch (r.getStatus()) {
            case ERROR:
                // The sub-code is shown only when it is non-zero, which keeps "4/10001" and a
                // plain "4" apart.
                text = " " + r.getErrorCode() + (r.getSubErrorCode() != 0 ? "/" + r.getSubErrorCode() : "");
                break;
            case PARTIAL: case FINISH:
                text = " " + r.getSpeakText();
                break;
            case DUER_RESULT: case QYNLP_RESULT: case VALROVIA_RESULT:
                text = " " + r.getSpeakText() + " " + r.getDuerResult();
                break;
            default:
        }
        events.add(r.getStatus() + text + " #" + r.getSpeechId());
    }

    @Test
    public void startSendsTheRequestToTheEngineAndReportsReady() throws Exception {
        VoiceParam param = new VoiceParam("client-1", VOICEMODE.TOUCH);
        // The extra voice parameter vad.endpoint-timeout becomes vadconfig.vadend in the start
        // request. The debug asr_url produces a set_server command sent ahead of that request.
        // msgid is copied into the request and used as the speech id.
        param.getExtraVoiceParamMap().put("vad.endpoint-timeout", 800);
        HashMap<String, Object> debug = new HashMap<>();
        debug.put("asr_url", "wss://asr.example/asr");
        param.getExtraDuerParamMap().put("debug", debug);
        param.getExtraDuerParamMap().put("msgid", "MSG_1");
        EventManager engine = start(param);
        // Only the given length, 1600 bytes of the 3200-byte buffer, reaches the engine.
        wrapper.writeAudioByte(new byte[3200], 1600, 0);

        assertEquals("asr.set_server wss://asr.example/asr", engine.sent.get(0));
        JSONObject request = new JSONObject(engine.sent.get(1).substring("asr.start ".length()));
        assertEquals("client-1", request.getString("client_id"));
        // In TOUCH mode the request turns vad off; appname and final_providers are fixed values.
        assertEquals(false, request.getBoolean("vad"));
        assertEquals(800, request.getJSONObject("vadconfig").getInt("vadend"));
        assertEquals("ottbox", request.getString("appname"));
        assertEquals("MSG_1", request.getString("msgid"));
        assertEquals("[\"xunfei\"]", request.getJSONArray("final_providers").toString());
        assertEquals(List.of("READY #MSG_1"), events);
        assertEquals(1600, engine.audioBytes.get());
    }

    @Test
    public void engineEventsBecomeVoiceResults() throws Exception {
        VoiceParam param = new VoiceParam("client-1", VOICEMODE.AUTO);
        param.getExtraDuerParamMap().put("msgid", "M1");
        EventManager engine = start(param);
        // A vad packet gives BEGIN. A partial word list gives PARTIAL with its first word and the
        // packet's own msgid M2. endofspeech gives REC_END, and a final word list gives FINISH.
        // nlp packets give DUER_RESULT, QYNLP_RESULT or VALROVIA_RESULT by their provider value,
        // and no provider means VALROVIA_RESULT. Errors map no-match to 7, timeout to 6, a missing
        // reason to 4 and a false notify to 4/10001. Of the last two packets, only one adds an
        // event, ERROR 5.
        for (String data : new String[]{
                "{\"type\":\"vad\"}",
                "{\"word\":[\"打开\",\"大开\"],\"partial\":true,\"msgid\":\"M2\"}",
                "{\"type\":\"vad\",\"endofspeech\":true}",
                "{\"word\":[\"打开电影\"]}",
                "{\"type\":\"nlp\",\"provider\":\"baidu\",\"voice_original_result\":\"打开电影\",\"result\":\"{}\"}",
                "{\"type\":\"nlp\",\"provider\":\"iqiyi\",\"voice_original_result\":\"a\",\"result\":\"b\"}",
                "{\"type\":\"nlp\",\"voice_original_result\":\"a\",\"result\":\"c\"}",
                "{\"type\":\"error\",\"reason\":\"no-match\"}",
                "{\"type\":\"error\",\"reason\":\"timeout\"}",
                "{\"type\":\"error\"}",
                "{\"type\":\"notify\",\"xunfei\":false}",
                "{\"type\":\"notify\",\"xunfei\":true}",
                "{\"word\":[]}"}) {
            engine.deliver("asr.data", data);
        }
        // Connection errors map network-timeout to 1, network to 2, busy to 8 and closed to 4.
        for (String reason : new String[]{"network-timeout", "network", "busy", "closed"}) {
            engine.deliver("asr.error", reason);
        }

        assertEquals(List.of("READY #M1", "BEGIN #M1", "PARTIAL 打开 #M2", "REC_END #M1", "FINISH 打开电影 #M1",
                "DUER_RESULT 打开电影 {} #M1", "QYNLP_RESULT a b #M1", "VALROVIA_RESULT a c #M1",
                "ERROR 7 #M1", "ERROR 6 #M1", "ERROR 4 #M1", "ERROR 4/10001 #M1", "ERROR 5 #M1",
                "ERROR 1 #M1", "ERROR 2 #M1", "ERROR 8 #M1", "ERROR 4 #M1"), events);
        assertEquals(10, engine.sent.stream().filter("asr.keepalive {}"::equals).count());
    }

    @Test
    public void finishWithoutAnUnderstandingTimesOutAfterFiveSeconds() {
        EventManager engine = start(new VoiceParam("client-1", VOICEMODE.AUTO));
        engine.deliver("asr.data", "{\"word\":[\"打开\"]}");
        // After a final word with no understanding result, 4900 ms of idling leaves only READY and
        // FINISH. The 5000 ms mark adds ERROR 5, and a word arriving after that is dropped.
        wrapper.recognitionFinish(app);
        idle(4900);
        assertEquals(2, events.size());
        idle(100);
        engine.deliver("asr.data", "{\"word\":[\"late\"]}");

        assertEquals("ERROR 5", events.get(2).substring(0, 7));
        assertEquals(3, events.size());
        // Index 0 is the start command; there is no debug URL, so no set_server. The engine then
        // gets stop, cancel and keepalive, in that order.
        assertEquals(List.of("asr.stop {}", "asr.cancel {}", "asr.keepalive {}"), engine.sent.subList(1, 4));

        events.clear();
        engine = start(new VoiceParam("client-1", VOICEMODE.AUTO));
        // An understanding result that arrives before finish lets the full 5000 ms pass with no
        // timeout error.
        engine.deliver("asr.data", "{\"type\":\"nlp\",\"voice_original_result\":\"a\",\"result\":\"c\"}");
        wrapper.recognitionFinish(app);
        idle(5000);
        assertEquals(2, events.size());
    }

    /**
     * Advances the main looper's clock and runs the tasks that fall due within that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
