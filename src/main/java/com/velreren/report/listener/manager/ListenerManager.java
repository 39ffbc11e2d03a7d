/*
 * Keeps at most one log record listener in a process-wide singleton; each registration replaces
 * the one before.
 */
package com.velreren.report.listener.manager;

import com.velreren.report.listener.ILogRecordListener;

/**
 * Holds the one log record listener. registerListener and setRecordListener set the same slot.
 */
public class ListenerManager {

    private static final ListenerManager instance = new ListenerManager();

    /**
     * Volatile, so a listener set on one thread is seen by getListener on another.
     */
    private volatile ILogRecordListener listener;

    public static ListenerManager getInstance() {
        return instance;
    }

    public void registerListener(ILogRecordListener listener) {
        this.listener = listener;
    }

    public void setRecordListener(ILogRecordListener listener) {
        registerListener(listener);
    }

    public void unregisterListener() {
        listener = null;
    }

    /**
     * Null when none is registered.
     */
    public ILogRecordListener getListener() {
        return listener;
    }
}
