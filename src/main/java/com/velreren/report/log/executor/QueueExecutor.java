package com.velreren.report.log.executor;

/**
 * Moves the lines of a controller's queue to its record file (log type 0 logcat, 2 iqiyi) or into
 * one string; isFlushClear empties the queue on the way.
 */
public interface QueueExecutor {

    void init();

    void flushToFile(int logType, boolean isFlushClear);

    String getLogString(int logType, boolean isFlushClear);
}
