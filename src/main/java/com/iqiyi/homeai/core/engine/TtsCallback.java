package com.iqiyi.homeai.core.engine;

/**
 * What the online TTS loader asks of the SDK that owns it.
 */
public interface TtsCallback {

    /** The TTS server's address, where the text is posted. */
    String getUrl();
}
