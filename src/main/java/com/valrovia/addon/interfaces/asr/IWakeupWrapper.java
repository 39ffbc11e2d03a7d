package com.valrovia.addon.interfaces.asr;

import android.content.Context;

import java.util.List;

/**
 * A wake-word add-on of the voice SDK: the SDK sets the words, registers its client, starts the
 * detection and writes the microphone's audio; the client hears each word detected.
 */
public interface IWakeupWrapper {

    void setWakeupWords(List<String> words);

    void registerWpEventManagerListener(Context context, IWakeupClientWrapper client);

    void unRegisterWpEventManagerListener(IWakeupClientWrapper client);

    void startWakeUp(Context context);

    /** Hands on the first length bytes of data; offset is where they start in the SDK's buffer. */
    void writeWakeByte(byte[] data, int length, int offset);

    void stopWakeUp();

    void destory();

    interface IWakeupClientWrapper {
        void onWakeUpDetected(String word);
    }
}
