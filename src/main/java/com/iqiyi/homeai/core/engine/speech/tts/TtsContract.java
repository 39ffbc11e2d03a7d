package com.iqiyi.homeai.core.engine.speech.tts;

/**
 * The parts of text-to-speech: a loader turns a text into audio and hands it to a result
 * handler; the player tells its callback how playing ended.
 */
public interface TtsContract {

    interface TtsLoader {
        int start(String deviceId, String appId, String token, long reqId, String text, String format,
                  String ttsArgs, int speed, int pitch, TtsResultHandler resultHandler);

        void cancel();

        void setMode(int modelType);

        int getType();
    }

    interface TtsResultHandler {
        boolean isOfflineAvailable();

        void onSuccess(long reqId, byte[] data, String format, boolean online);

        void onFailure(boolean retry, long reqId, int error, String message);
    }

    interface PlayCallback {
        void onComplete();

        void onError(int error, String message);
    }
}
