package com.qualerix.axr.phone.glassdevice.audiorecord;

/**
 * Receives each buffer RKAudioRecord reads; length is the byte count read, or AudioRecord's
 * negative error code.
 */
public interface RKAudioRecordCallback {
    void onDataRecv(byte[] data, int length);
}
