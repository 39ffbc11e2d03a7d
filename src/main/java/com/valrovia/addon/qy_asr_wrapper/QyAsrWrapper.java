/*
 * Adapts the speech-recognition event engine from the com.iqiyi.speech.asr library to
 * IAudioSpeechRecognizer. startRecognition builds a JSON parameter object and sends asr.start,
 * audio is pushed in with writeAudioByte, and recognitionFinish sends asr.stop and arms a
 * five-second client timeout. Engine callbacks arrive in onEvent, which turns asr.data and
 * asr.error events into VoiceResult objects for the listener set by the latest start. A
 * per-request sequence counter is compared with the sequence numbers recorded when an error or NLP
 * result arrives, so the timeout fires only for a request that is still current and still
 * unanswered.
 */
package com.valrovia.addon.qy_asr_wrapper;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.valrovia.addon.interfaces.asr.IAudioSpeechRecognizer;
import com.iqiyi.speech.asr.EventListener;
import com.iqiyi.speech.asr.EventManager;
import com.iqiyi.speech.asr.EventManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Each instance owns its own engine of kind "asr" and registers itself as that engine's listener
 * in the constructor, so events reach onEvent until destory unregisters it.
 */
public class QyAsrWrapper implements IAudioSpeechRecognizer, EventListener {
    private static final String TAG = "QyAsrWrapper";

    private Context mApp;
    private EventManager mWpEventManager;
    private Handler mHandler;

    private IVoiceEventListener mListener;
    /**
     * Message id of the current request, set by startRecognition and used as the speech id
     * whenever an event carries no msgid of its own; empty before the first start.
     */
    private String mOngoingMsgId = "";

    /**
     * mAsrSeq counts startRecognition calls. The three fields below copy its value when the
     * current request gets a final transcript, an NLP result or an error, so equality with mAsrSeq
     * means that request already got that result.
     */
    int mAsrSeq = 0;
    int mLastSpeechFinalResultSeq = 0;
    int mLastNlpResultSeq = 0;
    int mLastErrorResultSeq = 0;

    private QyAsrWrapper(final Context ctx) {
        mApp = ctx;
        mWpEventManager = EventManagerFactory.create(mApp, "asr");
        // Bound to the main looper, so the timeout runnable posted by recognitionFinish runs on
        // the main thread.
        mHandler = new Handler(mApp.getMainLooper());
        mWpEventManager.registerListener(this);
    }
    /**
     * Builds a fresh wrapper on every call, each with its own engine and listener registration.
     */
    public static QyAsrWrapper createInstance(final Context ctx) {
        return new QyAsrWrapper(ctx);
    }


    @Override
    public void cancelRecognition(Context context) {
        // Cancels the engine request, then keeps it alive; clearing mListener afterwards makes
        // onEvent ignore late results and makes a pending recognitionFinish timeout skip its
        // check.
        mWpEventManager.send("asr.cancel", "{}", null, 0, 0);
        //protect asr not release
        Log.e(TAG, "keep asr alive after cancel");
        mWpEventManager.send("asr.keepalive", "{}", null, 0, 0);

        //do not waiting nlp result after cancel
        mListener = null;
    }

    @Override
    public void destory() {
        // Removing all pending callbacks drops any armed recognitionFinish timeout before the
        // listener is cleared and the engine is told to exit.
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
        mWpEventManager.send("asr.exit", "", null, 0, 0);
        mWpEventManager.unregisterListener(this);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onEvent(String eventName, String params, final byte[] data, int offset, int length) {
        // A null listener means no request is active (never started, cancelled, timed out or
        // destroyed), so the event is dropped without building a result.
        if (mListener == null) {
            return;
        }

        VoiceResult voiceResult = new IAudioSpeechRecognizer.VoiceResult(2);
        try {
            switch (eventName) {
                case "asr.data":
                    // For asr.data the params string is JSON whose type field selects the branch:
                    // notify, error, nlp, vad, or anything else, including a missing type, which
                    // is treated as a transcript.
                    JSONObject jData = new JSONObject(params);
                    if (jData.has("type") && jData.getString("type").equals("notify")) {
                        // A notify message becomes an error only when it carries this boolean flag
                        // set to false; every other notify hits the return below and never reaches
                        // the listener.
                        if (jData.has("xunfei") && !jData.getBoolean("xunfei")) {
                            voiceResult.setStatus(VoiceState.ERROR);
                            voiceResult.setErrorCode(4);
                            voiceResult.setSubErrorCode(10001);
                            voiceResult.setErrorDesc("Xunfei license limited");

                        } else {
                            return;
                        }

                    } else if(jData.has("type") && jData.getString("type").equals("error")) {
                        voiceResult.setStatus(VoiceState.ERROR);
                        // Recording the error against the current request stops the
                        // recognitionFinish timeout from reporting a second error for it.
                        mLastErrorResultSeq = mAsrSeq;
                        if (jData.has("reason")) {
                            String reason = jData.getString("reason");
                            // Example: {"type":"error","reason":"timeout"} gives ERROR with code
                            // 6, reason no-match gives 7, and any other reason or no reason at all
                            // gives 4.
                            if (reason.equals("no-match")) {
                                voiceResult.setErrorCode(7);
                            } else if (reason.equals("timeout")) {
                                voiceResult.setErrorCode(6);
                            } else {
                                voiceResult.setErrorCode(4);
                            }

                        } else {
                            voiceResult.setErrorCode(4);
                        }

                        //protect asr not release
                        Log.e(TAG, "keep asr alive after serv error");
                        mWpEventManager.send("asr.keepalive", "{}", null, 0, 0);

                    } else if(jData.has("type") && jData.getString("type").equals("nlp")) {
                        // A missing or unknown provider falls back to VALROVIA_RESULT.
                        String provider = jData.optString("provider", "");
                        if ("baidu".equals(provider)) {
                            voiceResult.setStatus(VoiceState.DUER_RESULT);
                        } else if ("iqiyi".equals(provider)) {
                            voiceResult.setStatus(VoiceState.QYNLP_RESULT);
                        } else {
                            voiceResult.setStatus(VoiceState.VALROVIA_RESULT);
                        }
                        // Both voice_original_result and result are required; if either is
                        // missing, getString throws and the catch below reports code 5 instead of
                        // an NLP result.
                        voiceResult.setVoiceOriginalResult(jData.getString("voice_original_result"));
                        voiceResult.setSpeakText(jData.getString("voice_original_result"));
                        voiceResult.setDuerResult(jData.getString("result"));

                        //protect asr not release
                        Log.e(TAG, "keep asr alive after nlp result");
                        mWpEventManager.send("asr.keepalive", "{}", null, 0, 0);

                        //remember that this request got its nlp result
                        mLastNlpResultSeq = mAsrSeq;

                    } else {
                        String word;
                        // A vad message reports BEGIN unless endofspeech is true, in which case it
                        // reports REC_END; neither case touches the sequence fields.
                        if(jData.has("type") && jData.getString("type").equals("vad")) {
                            if(jData.has("endofspeech") && jData.getBoolean("endofspeech")) {
                                voiceResult.setStatus(VoiceState.REC_END);
                            } else {
                                voiceResult.setStatus(VoiceState.BEGIN);
                            }

                        } else {
                            // Only the first element of the word array is used. Example:
                            // {"word":["hello"],"partial":true} yields PARTIAL with speak text
                            // hello, while the same message without partial yields FINISH; a
                            // missing or empty word array throws into the catch below.
                            word = jData.getJSONArray("word").get(0).toString();
                            voiceResult.setSpeakText(word);

                            if (jData.has("partial") && jData.getBoolean("partial")) {
                                voiceResult.setStatus(VoiceState.PARTIAL);
                            } else {
                                voiceResult.setStatus(VoiceState.FINISH);
                                //remember that this request got its final speech result
                                mLastSpeechFinalResultSeq = mAsrSeq;
                            }
                        }
                    }

                    // Every asr.data result carries the engine's msgid when present, otherwise the
                    // id chosen by the last startRecognition.
                    if (jData.has("msgid")) {
                        voiceResult.setSpeechId(jData.getString("msgid"));
                    } else {
                        voiceResult.setSpeechId(mOngoingMsgId);
                    }
                    mListener.onVoiceEvent(voiceResult);
                break;

                // For asr.error the params string is a plain word, not JSON: network-timeout maps
                // to 1, network to 2, busy to 8, anything else to 4. Event names other than
                // asr.data and asr.error fall through the switch and produce nothing.
                case "asr.error":
                    voiceResult.setStatus(VoiceState.ERROR);
                    if (params.equals("network-timeout")) {
                        voiceResult.setErrorCode(1);
                    } else if (params.equals("network")) {
                        voiceResult.setErrorCode(2);
                    } else if (params.equals("busy")) {
                        voiceResult.setErrorCode(8);
                    } else {
                        voiceResult.setErrorCode(4);
                    }
                    voiceResult.setSpeechId(mOngoingMsgId);

                    //protect asr not release
                    Log.e(TAG, "keep asr alive after asr error");
                    mWpEventManager.send("asr.keepalive", "{}", null, 0, 0);

                    //for there is a asr error, the nlp result reference will not callback
                    mLastErrorResultSeq = mAsrSeq;

                    mListener.onVoiceEvent(voiceResult);
                break;
            }
        } catch (Throwable t) {
            // Any Throwable from the branches above, such as a missing JSON key, unparsable params
            // or an exception thrown by the listener itself, is reported to the listener as ERROR
            // code 5 with the exception message.
            Log.e(TAG, "failed to parse message", t);
            voiceResult.setStatus(VoiceState.ERROR);
            voiceResult.setErrorCode(5);
            voiceResult.setSpeechId(mOngoingMsgId);
            voiceResult.setErrorDesc(t.getMessage());
            mListener.onVoiceEvent(voiceResult);
        }
    }

    @Override
    public void recognitionFinish(Context context) {
        // Stops audio input; after 5000 ms the posted check reports a client-side timeout if the
        // request has produced neither an error nor an NLP result by then.
        mWpEventManager.send("asr.stop", "{}", null, 0, 0);

        // Capturing the sequence lets the runnable tell whether a newer startRecognition has begun
        // since; if so, currAsrSeq no longer equals mAsrSeq and the check does nothing.
        final int currAsrSeq = mAsrSeq;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && currAsrSeq == mAsrSeq) {
                    // A final transcript alone does not count. Example: start makes mAsrSeq 3 and
                    // a FINISH sets mLastSpeechFinalResultSeq to 3, but with no NLP or error event
                    // recorded at 3 the timeout still fires.
                    if (mLastErrorResultSeq != mAsrSeq && mLastNlpResultSeq != mAsrSeq) {
                        VoiceResult voiceResult = new VoiceResult(2);
                        voiceResult.setStatus(VoiceState.ERROR);
                        voiceResult.setErrorCode(5);
                        voiceResult.setSpeechId(mOngoingMsgId);
                        voiceResult.setErrorDesc("Timeout, client detected");
                        mListener.onVoiceEvent(voiceResult);

                        //cancel asr going on
                        mWpEventManager.send("asr.cancel", "{}", null, 0, 0);
                        Log.e(TAG, "keep asr alive after process timeout");
                        mWpEventManager.send("asr.keepalive", "{}", null, 0, 0);

                        //do not waiting nlp result after cancel
                        mListener = null;
                    }
                }
            }
        }, 5000);
    }

    @Override
    public void startRecognition(Context context, IAudioSpeechRecognizer.VoiceParam voiceParam, IVoiceEventListener iVoiceEventListener) {
        // Bumping the sequence first invalidates any timeout still pending from the previous
        // request, and the listener is installed before asr.start so the first events of this
        // request reach it.
        mAsrSeq++;
        mListener = iVoiceEventListener;
        HashMap<String, Object> params = new HashMap<>();

        List<String> providers = new ArrayList<>();
        providers.add("xunfei");
        params.put("nlp_source", "xunfei");
        params.put("final_providers", providers);

        List<String> partialProviders = new ArrayList<>();
        partialProviders.add("iqiyi_9g");
        params.put("partial_providers", partialProviders);

        params.put("client_id", voiceParam.getAsrAppid());
        // Voice activity detection is on for every voice mode except TOUCH.
        params.put("vad", voiceParam.getVoiceMode() != VOICEMODE.TOUCH);

        HashMap<String, Object> vadconfig = new HashMap<>();
        if (voiceParam.getExtraVoiceParamMap().get("vad.endpoint-timeout") != null) {
            vadconfig.put("vadend", voiceParam.getExtraVoiceParamMap().get("vad.endpoint-timeout"));
        }
        if (voiceParam.getExtraVoiceParamMap().get("vad.startpoint-timeout") != null) {
            vadconfig.put("vadstart", voiceParam.getExtraVoiceParamMap().get("vad.startpoint-timeout"));
        }

        // vadconfig is always sent, as an empty object when neither timeout key is given.
        params.put("vadconfig", vadconfig);

        if (voiceParam.getExtraDuerParamMap().get("nlpmode") != null) {
            params.put("nlpmode", voiceParam.getExtraDuerParamMap().get("nlpmode"));
        }
        // appname falls back to ottbox; the other keys from the Duer map are copied only when
        // present.
        if (voiceParam.getExtraDuerParamMap().get("appname") != null) {
            params.put("appname", voiceParam.getExtraDuerParamMap().get("appname"));
        } else {
            params.put("appname", "ottbox");
        }
        if (voiceParam.getExtraDuerParamMap().get("user") != null) {
            params.put("user", voiceParam.getExtraDuerParamMap().get("user"));
        }
        if (voiceParam.getExtraDuerParamMap().get("environment") != null) {
            params.put("environment", voiceParam.getExtraDuerParamMap().get("environment"));
        }
        if (voiceParam.getExtraDuerParamMap().get("act") != null) {
            params.put("act", voiceParam.getExtraDuerParamMap().get("act"));
        }
        if (voiceParam.getExtraDuerParamMap().get("sessionid") != null) {
            params.put("sessionid", voiceParam.getExtraDuerParamMap().get("sessionid"));
        }

        //generate msg id for voice result
        String msgid ;
        // A caller-supplied msgid wins; otherwise one is built from the current time in
        // milliseconds. The same id is stored for later events and sent to the engine.
        if (voiceParam.getExtraDuerParamMap().get("msgid") != null) {
            msgid = voiceParam.getExtraDuerParamMap().get("msgid").toString();
        } else {
            msgid = "MSG_" + System.currentTimeMillis();
        }
        mOngoingMsgId = msgid;
        params.put("msgid", msgid);

        if (voiceParam.getExtraDuerParamMap().get("duer") != null) {
            params.put("duer", voiceParam.getExtraDuerParamMap().get("duer"));
        }
        if (voiceParam.getExtraDuerParamMap().get("debug") != null) {
            params.put("debug", voiceParam.getExtraDuerParamMap().get("debug"));

            String asr_url = null;
            Object oRef = voiceParam.getExtraDuerParamMap().get("debug");
            // The debug value is forwarded as it is, and asr_url is read from it whether it is a
            // HashMap or a JSONObject; a failure while reading it from a JSONObject is ignored and
            // leaves asr_url null.
            if (oRef instanceof HashMap) {
                HashMap<String, Object> tempHashMap =  ((HashMap<String, Object>) oRef);
                if (tempHashMap.containsKey("asr_url")) {
                    asr_url = (String) tempHashMap.get("asr_url");
                }
            } else if (oRef instanceof JSONObject) {
                JSONObject jRef = (JSONObject) oRef;
                if (jRef.has("asr_url")) {
                    try {
                        asr_url = (String) jRef.get("asr_url");

                    } catch (Throwable ex) {
                    }
                }
            }
            // The server address goes to the engine in its own asr.set_server event, ahead of
            // asr.start.
            if (asr_url != null) {
                mWpEventManager.send("asr.set_server", asr_url, null, 0, 0);
            }
        }

        // JSONObject turns the nested lists and the vadconfig map into JSON arrays and objects.
        // READY is then delivered synchronously on the calling thread, before this method returns.
        mWpEventManager.send("asr.start", new JSONObject(params).toString(), null, 0, 0);
        VoiceResult readResult = new IAudioSpeechRecognizer.VoiceResult(2);
        readResult.setStatus(VoiceState.READY);
        readResult.setSpeechId(msgid);
        mListener.onVoiceEvent(readResult);
    }

    @Override
    public boolean writeAudioByte(byte[] bytes, int length, int offset) {
        // Passes the buffer to the engine with offset 0 and the given length, and reports success
        // every time.
        mWpEventManager.send("asr.data", "{}", bytes, 0, length);
        return true;
    }
}
