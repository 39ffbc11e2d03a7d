// Stand-in for one event channel of the speech engine (a native library that is not part of this
// program). It keeps what it is sent: each command with its params, and the count of audio bytes
// written ("asr.data" / "wp.data" with data). The engine's answers are not made up here: a run or
// test gives them with deliver(), on the channel of the type that was started last ("asr.start",
// "wp.start"), and the channel hands them to its listeners.
package com.iqiyi.speech.asr;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class EventManager {
    private static final Map<String, EventManager> started = new ConcurrentHashMap<>();

    /** The commands sent, as "name params". */
    public final List<String> sent = new CopyOnWriteArrayList<>();
    /** The audio bytes written. */
    public final AtomicLong audioBytes = new AtomicLong();

    private final String type;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    EventManager(String type) {
        this.type = type;
    }

    /** The channel of this type that was started last, or null. */
    public static EventManager started(String type) {
        return started.get(type);
    }

    public void send(String name, String params, byte[] data, int offset, int length) {
        if (data != null) {
            audioBytes.addAndGet(length);
            return;
        }
        sent.add(name + " " + params);
        if (name.equals(type + ".start")) {
            started.put(type, this);
        }
    }

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** The engine's event: each listener gets it. */
    public void deliver(String name, String params) {
        for (EventListener listener : listeners) {
            listener.onEvent(name, params, null, 0, 0);
        }
    }
}
