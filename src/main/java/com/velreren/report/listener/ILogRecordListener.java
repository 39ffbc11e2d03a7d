package com.velreren.report.listener;

/**
 * Told of the log record's state: a manual recording started or stopped, the recording service
 * created or timed out, no room on the disk, or a feedback still being sent.
 */
public interface ILogRecordListener {

    void onStartRecordShow();

    void onStopRecord();

    void gatherRecordSuccess();

    void gatherRecordFail(String reason);

    void feedbackIsNotComplete();

    void logServiceTimeout();

    void noMemoryInDisk();

    void logServiceOnCreate();
}
