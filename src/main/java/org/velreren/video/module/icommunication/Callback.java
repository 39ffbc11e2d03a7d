package org.velreren.video.module.icommunication;

/**
 * Result of a call to another module; failure is optional to handle.
 */
public abstract class Callback<V> {
    public abstract void onSuccess(V result);

    public void onFail(Object error) {
    }
}
