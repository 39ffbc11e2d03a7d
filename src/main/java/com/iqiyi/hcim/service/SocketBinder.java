/*
 * Fans the IM connection's events out to registered callbacks: connect and close events reach
 * every callback, while received data reaches only callbacks whose getBiz matches. The
 * CopyOnWriteArrayList lets callbacks add or remove themselves during a dispatch without a
 * ConcurrentModificationException. Each loop walks the snapshot taken when it began.
 */
package com.iqiyi.hcim.service;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the IM connection's events to the registered callbacks; received data goes to those of
 * its business (0 = IM login, 2 = push).
 */
public enum SocketBinder {
    INSTANCE;

    public interface Callback {
        int getBiz();

        void onSocketConnected();

        void onDataReceived(byte[] data, long[] nettime);

        void onSocketClosedOnError(Throwable e);

        void onSocketClosed();
    }

    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();

    public void addCallback(Callback callback) {
        // addIfAbsent keeps a callback from being registered twice, so it never gets one event
        // twice.
        callbacks.addIfAbsent(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void onSocketConnected() {
        for (Callback callback : callbacks) {
            callback.onSocketConnected();
        }
    }

    public void onDataReceived(int biz, byte[] data, long[] nettime) {
        for (Callback callback : callbacks) {
            // getBiz is asked anew on every dispatch, so routing follows the callback's current
            // value.
            if (callback.getBiz() == biz) {
                callback.onDataReceived(data, nettime);
            }
        }
    }

    public void onSocketClosedOnError(Throwable e) {
        for (Callback callback : callbacks) {
            callback.onSocketClosedOnError(e);
        }
    }

    public void onSocketClosed() {
        for (Callback callback : callbacks) {
            callback.onSocketClosed();
        }
    }
}
