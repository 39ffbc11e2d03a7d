package com.velreren.report.log.executor.queue.circular;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A bounded queue that never blocks the logging thread: adding to a full queue drops the oldest
 * line first.
 */
public class CircularBlockingQueue<E> extends LinkedBlockingQueue<E> {

    public CircularBlockingQueue(int capacity) {
        super(capacity);
    }

    @Override
    public synchronized boolean offer(E e) {
        while (!super.offer(e)) {
            poll();
        }
        return true;
    }

    @Override
    public void put(E e) {
        offer(e);
    }
}
