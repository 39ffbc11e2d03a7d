package com.velreren.report.log.executor.writer;

import com.velreren.report.file.LogFileHelper;
import com.velreren.report.log.LogManager;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Gathers a queue's lines, one "\n" after each, and appends them to the record file of their log
 * type on flush.
 */
public class LogFileWriter<E> {

    private final StringBuffer buffer = new StringBuffer();

    public LogFileWriter(LinkedBlockingQueue<E> queue) {
    }

    public void writeLog(String line, int logType) {
        buffer.append(line).append('\n');
    }

    public void flush(int logType) {
        LogFileHelper.flushBuffer(LogManager.getInstance().getContext(), buffer, logType);
    }
}
