/*
 * Receives the integer action type of each record or capture broadcast.
 */
package com.velreren.vr.capturescreen;

public interface CapturescreenCallback {

    void onRecord(int type);

    void onCapture(int type);
}
