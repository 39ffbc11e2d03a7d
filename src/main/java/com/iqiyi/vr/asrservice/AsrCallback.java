package com.iqiyi.vr.asrservice;

/**
 * Implemented by the engine: AsrClient reports each voice result here as a (code, text) pair,
 * e.g. 0 partial text, 1 final text, 2 error, 3 volume, 4 state, 7 input timeout.
 */
public interface AsrCallback
{
    void onAsrResult(int code, String text);
}
