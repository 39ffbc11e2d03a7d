/*
 * Receives the outcome of SenderFactory.send, split into the pingbacks that went out and those
 * that failed.
 */
package org.velreren.android.pingback.internal.sender;

import java.util.List;

import org.velreren.android.pingback.Pingback;

public interface SenderCallback {
    void onSuccess(List<Pingback> succeeding);

    void onFailure(List<Pingback> failed, Exception e);
}
