package com.velreren.qyapm.agent.android.utils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The APM agent's queue of collected stats, taken from the head by the agent's sender. */
public class TaskQueue {

    private static final TaskQueue instance = new TaskQueue();

    private final Queue<Object> tasks = new ConcurrentLinkedQueue<>();

    public static TaskQueue getInstance() {
        return instance;
    }

    public void queue(Object task) {
        tasks.add(task);
    }

    /** The oldest stats queued, or null. */
    public Object poll() {
        return tasks.poll();
    }
}
