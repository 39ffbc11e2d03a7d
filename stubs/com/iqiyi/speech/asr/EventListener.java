// Stand-in for the speech engine's event listener (the engine, a native library, is not part of
// this program): the engine calls it with each event of a channel.
package com.iqiyi.speech.asr;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
