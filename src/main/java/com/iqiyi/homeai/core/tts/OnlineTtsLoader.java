/*
 * Fetches synthesized speech over HTTP with Volley and hands the audio bytes or a failure to the
 * caller's TtsResultHandler. start() packs its arguments into a TtsRequestParams, and
 * sendRequest() posts them as signed form parameters to the callback's URL. The response listener
 * passes audio to handleData and sends brace-wrapped bodies and network errors to handleError.
 * handleError resends the same params object one second later on the main thread until a retry
 * limit is reached, unless the handler reports offline synthesis is available. cancel() clears the
 * queue and any pending retries, while stop() halts the queue.
 */
package com.iqiyi.homeai.core.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.iqiyi.homeai.core.engine.TtsCallback;
import com.iqiyi.homeai.core.engine.speech.tts.TtsContract.TtsLoader;
import com.iqiyi.homeai.core.engine.speech.tts.TtsContract.TtsResultHandler;
import com.iqiyi.homeai.core.net.bytes.TtsSigner;
import com.iqiyi.valrovia.core.net.bytes.ByteArrayRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class OnlineTtsLoader implements TtsLoader {

    private final TtsCallback callback;
    private Context context;
    private RequestQueue requestQueue;
    private Handler mainHandler;

    public OnlineTtsLoader(Context context, TtsCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        requestQueue = Volley.newRequestQueue(this.context);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each call makes a new token by appending the current time in milliseconds to the token seed.
     * So every retry carries a new token and a new signature over text, device id, token and app
     * id, concatenated in that order.
     */
    private HashMap<String, String> buildParams(TtsRequestParams params) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("script", params.text);
        paramMap.put("toneId", params.toneId);
        paramMap.put("useCache", "1");
        String deviceId = params.deviceId;
        String appId = params.appId;
        String clientToken = params.tokenSeed + System.currentTimeMillis();
        paramMap.put("qyid", deviceId);
        paramMap.put("app", appId);
        paramMap.put("token", clientToken);
        float speed = calcSpeed(params.speedLevel);
        // Pitch level 5 maps to 1.0 and each step changes it by 0.05, so level 1 gives 0.8 and
        // level 9 gives 1.2; levels are not clamped, and level 10 gives 1.25.
        float pitch = (params.pitchLevel - 5) * 0.05f + 1.0f;
        paramMap.put("speed", String.valueOf(speed));
        paramMap.put("pitch", String.valueOf(pitch));
        String sign = TtsSigner.sign(params.text + deviceId + clientToken + appId);
        paramMap.put("sign", sign);
        // Any format other than exactly pcm, including null, requests mp3, while params.format
        // itself is passed unchanged to onSuccess.
        if ("pcm".equals(params.format)) {
            paramMap.put("fmt", "pcm");
        } else {
            paramMap.put("fmt", "mp3");
        }
        // Token and sign are removed only from a copy made for logging; the returned map keeps
        // them.
        HashMap<String, String> loggedParams = new HashMap<>(paramMap);
        loggedParams.remove("token");
        loggedParams.remove("sign");
        Log.e("OnlineTTSLoader", "request params: " + loggedParams.toString());
        return paramMap;
    }

    /**
     * The retry limit depends on the source, using the shared params.retryCount. A brace-wrapped
     * body (triggerRetry true) allows 3 retries, so counts 0, 1 and 2 each schedule a resend and
     * count 3 ends in onFailure. A Volley error allows 10. Every caller here passes -3.
     */
    private void handleError(final TtsRequestParams params, int error, String message, boolean triggerRetry) {
        TtsResultHandler rspHandler = params.resultHandler;
        boolean isOfflineAvailable = rspHandler.isOfflineAvailable();
        int retryCount = params.retryCount;
        // When offline synthesis is available, no retry is made and onFailure is called at once.
        if (isOfflineAvailable) {
            Log.e("OnlineTTSLoader", "online tts failed, luckily, offline available!");
        } else if (retryCount < (triggerRetry ? 3 : 10) && error == -3) {
            Log.e("OnlineTTSLoader", "online tts failed, retry: " + retryCount + ", deviceId: " + params.deviceId
                    + ", text: " + params.text + ", response error: " + message);
            params.retryCount++;
            // Retries are posted to mainHandler so that cancel() can remove them. The same params
            // object is resent, and buildParams then makes a new token and sign for it.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequest(params);
                }
            }, 1000);
            return;
        }

        Log.e("OnlineTTSLoader", "provider not available, online tts failed, retry: " + retryCount + ", deviceId: " + params.deviceId
                + ", text: " + params.text + ", response error: " + message);
        rspHandler.onFailure(false, params.requestId, error, message);
    }

    private void handleData(final TtsRequestParams params, byte[] body) {
        TtsResultHandler rspHandler = params.resultHandler;
        if (rspHandler != null) {
            rspHandler.onSuccess(params.requestId, body, params.format, true);
        }
    }

    // Maps a speed level (5 = normal) to a playback rate factor.
    private static float calcSpeed(int speed) {
        switch (speed) {
            case 1: case 2: case 3: case 4:
                // Levels below 5 add 0.125 per step to the divisor: level 1 gives 1/1.5 ≈ 0.667
                // and level 4 gives 1/1.125 ≈ 0.889.
                return (float) (1 / (1 + (5 - speed) * 0.125));
            case 6: case 7: case 8: case 9:
                // Levels above 5 take 1/12 per step off the divisor: level 6 gives 12/11 ≈ 1.09
                // and level 9 gives 1/(1-4/12) = 1.5. Level 5 and any level outside 1 to 9 give 1.
                return (float) (1 / (1 - (speed - 5) * (1 / 12.0)));
            default:
                return 1f;
        }
    }

    private int sendRequest(final TtsRequestParams params) {
        Response.Listener listener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(final byte[] body) {
                Log.e("OnlineTTSLoader", "online tts data got: " + params.text + "|" + body.length);
                // A body wrapped in braces is a JSON error response instead of audio
                if (body.length > 0 && body[0] == '{' && body[body.length - 1] == '}') {
                    try {
                        String rspData = new String(body);
                        JSONObject rspJson = new JSONObject(rspData);
                        rspJson.optString("code", "");
                        // A body that parses as JSON still counts as an error, with the raw text
                        // as its message; a parse failure uses a fixed message instead. Both paths
                        // take the lower retry limit.
                        handleError(params, -3, rspData, true);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        handleError(params, -3, "unknown resp", true);
                    }
                } else {
                    handleData(params, body);
                }
            }
        };
        ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST,
                callback.getUrl(),
                buildParams(params), listener, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(params, -3, error.getMessage(), false);
            }
        });
        // Volley retries up to 2 more times on its own before onErrorResponse fires. The timeout
        // starts at 5 seconds and grows by half each attempt (5000, 7500, 11250 ms), on top of the
        // retries in handleError.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 0.5f));
        requestQueue.add(request);
        // Always returns -1; results arrive only through the handler.
        return -1;
    }

    @Override
    public int start(String deviceId, String appId, String token, long reqId, String text, String format,
                     String ttsArgs, int speed, int pitch,
                     final TtsResultHandler rspHandler) {
        Log.e("OnlineTTSLoader", "start online tts: " + text);
        // Each call builds new params, so the retry count is kept per request and separate
        // requests do not share a limit.
        final TtsRequestParams params = new TtsRequestParams();
        params.retryCount = 0;
        params.deviceId = deviceId;
        params.appId = appId;
        params.tokenSeed = token;
        params.requestId = reqId;
        params.text = text;
        params.format = format;
        params.toneId = ttsArgs;
        params.speedLevel = speed;
        params.pitchLevel = pitch;
        params.resultHandler = rspHandler;
        return sendRequest(params);
    }

    @Override
    public void cancel() {
        // Drops every request in this queue and any retry already posted to mainHandler.
        mainHandler.removeCallbacksAndMessages(null);
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    @Override
    public void setMode(int modelType) {
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Unlike cancel(), this does not remove retries already posted to mainHandler.
     */
    public void stop() {
        requestQueue.stop();
    }

    /**
     * Per-request state shared by the first send and every retry; after start() only retryCount
     * changes.
     */
    static class TtsRequestParams {
        public int retryCount;
        public String deviceId;
        public String appId;
        public String tokenSeed;
        public String text;
        public String format;
        public String toneId;
        public int speedLevel;
        public int pitchLevel;
        public long requestId;
        public TtsResultHandler resultHandler;
    }
}
