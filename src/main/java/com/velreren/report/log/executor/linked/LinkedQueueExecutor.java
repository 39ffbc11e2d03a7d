package com.velreren.report.log.executor.linked;

import com.velreren.report.log.executor.circular.CircularQueueExecutor;
import com.velreren.report.log.executor.writer.LogFileWriter;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The executor of an unbounded (LINKED) queue. Nothing is evicted from such a queue, and its lines
 * go to the file and into strings as those of a circular one do.
 */
public class LinkedQueueExecutor<E> extends CircularQueueExecutor<E> {

    public LinkedQueueExecutor(LinkedBlockingQueue<E> queue, LogFileWriter<E> writer) {
        super(queue, writer);
    }
}
