/*
 * Copies or drains a shared queue of byte-array log entries, either into a file writer or into a
 * single string. Both operations take a flag: false iterates the queue and leaves the entries in
 * place, and true takes entries off the queue until it is empty. The caller supplies the queue and
 * the writer, and other objects may enqueue to the same queue at the same time. init only logs, so
 * the executor needs no setup before use.
 */
package com.velreren.report.log.executor.circular;

import android.util.Log;

import com.velreren.report.log.LogManager;
import com.velreren.report.log.executor.QueueExecutor;
import com.velreren.report.log.executor.writer.LogFileWriter;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 循环队列的日志写文件执行者
 */
public class CircularQueueExecutor<E> implements QueueExecutor {

    private LinkedBlockingQueue<E> queue;
    private LogFileWriter<E> fileWriter;

    public CircularQueueExecutor(LinkedBlockingQueue<E> queue,
                                 LogFileWriter<E> writer) {
        this.queue = queue;
        this.fileWriter = writer;
    }

    @Override
    public void init() {
        Log.v("LogRecord/CircularQueueExcutor", "CircularQueueExcutor init()");
    }

    /**
     * logType is passed through to the file writer to select its target; fileWriter.flush runs
     * after the entries, even when the queue was empty.
     */
    @Override
    public void flushToFile(int logType,boolean isFlushClear) {
        Log.v("LogRecord/CircularQueueExcutor", "flushQueueLogToFile LogType = " + logType);
        byte[] entryBytes;
        String tmpStr = "";
        try {
            if (queue.size() > 0) {
                Log.v("LogRecord/CircularQueueExcutor", "BlockingQueue size is = " + queue.size());
                if(!isFlushClear) {
                    // Iterating a LinkedBlockingQueue is weakly consistent, so entries added
                    // during the loop may or may not be written, and none are removed.
                    for (E value : queue) {
                        // An element that is not a byte array reuses the previous tmpStr, so the
                        // prior entry is written again, or an empty string if it comes first.
                        if (value instanceof byte[]) {
                            entryBytes = (byte[]) value;
                            tmpStr = new String(entryBytes);
                        }
                        fileWriter.writeLog(tmpStr, logType);
                    }
                }else{
                    // take blocks if another consumer empties the queue between the size check and
                    // the call; with a single consumer it returns at once.
                    while (queue.size() > 0) {
                        if (queue.peek() instanceof byte[]) {
                            entryBytes = (byte[]) queue.take();
                            tmpStr = new String(entryBytes);
                        }
                        fileWriter.writeLog(tmpStr, logType);
                    }
                }
            }else{
                Log.v("LogRecord/CircularQueueExcutor", "BlockingQueue size is zero");
            }
            Log.v("LogRecord/CircularQueueExcutor", "flushQueueLogToFile size = " + queue.size());
            fileWriter.flush(logType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getLogString(int logType,boolean isFlushClear) {
        String returnLog;
        try {
            // With an empty queue the result comes from LogManager's logcat text instead of the
            // queue.
            if (queue.size() > 0) {
                StringBuffer logBuffer = new StringBuffer();
                String tmpStr = "";
                byte[] entryBytes;
                if(!isFlushClear){
                    for (E value : queue) {
                        if (value instanceof byte[]) {
                            entryBytes = (byte[]) value;
                            tmpStr = new String(entryBytes);
                        }
                        // Each entry gets a trailing newline, so the entries "a", "b" and "c" give
                        // "a\nb\nc\n".
                        logBuffer.append(tmpStr).append("\n");
                    }
                }else{
                    while (queue.size() > 0) {
                        if (queue.peek() instanceof byte[]) {
                            entryBytes = (byte[]) queue.take();
                            tmpStr = new String(entryBytes);
                        }
                        logBuffer.append(tmpStr).append("\n");
                    }
                }

                returnLog = logBuffer.toString();
            } else {
                returnLog = LogManager.getInstance().getLogcat();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception this text replaces whatever had been gathered.
            returnLog = " Log file is not exist";
        }
        return returnLog;
    }

}
