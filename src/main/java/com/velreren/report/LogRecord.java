package com.velreren.report;

import android.content.Context;

import com.velreren.report.listener.IFeedbackResultListener;
import com.velreren.report.listener.ILogRecordListener;
import com.velreren.report.listener.manager.ListenerManager;
import com.velreren.report.log.LogManager;
import com.velreren.report.log.logcat.messenger.LogcatMessenger;
import com.velreren.report.log.logcat.process.LogcatProcess;
import com.velreren.report.log.logcat.process.LogcatRestarter;
import com.velreren.report.setting.LogRecordSetting;
import com.velreren.report.upload.config.UploadExtraInfo;
import com.velreren.report.upload.config.UploadOption;
import com.velreren.report.upload.feedback.Feedback;
import com.velreren.report.upload.tracker.Tracker;

import java.io.File;

/**
 * This class provides public APIs to LogRecord module.
 * */
public class LogRecord {

    public static void v(String tag, String message) {
        v(tag, message, null);
    }

    public static void v(String tag, String message, Throwable tr) {
        LogManager.getInstance().logVerbose(tag, message, tr);
    }

    public static void d(String tag, String message) {
        d(tag, message, null);
    }

    public static void d(String tag, String message, Throwable tr) {
        LogManager.getInstance().logDebug(tag, message, tr);
    }

    public static void i(String tag, String message) {
        i(tag, message, null);
    }

    public static void i(String tag, String message, Throwable tr) {
        LogManager.getInstance().logInfo(tag, message, tr);
    }

    public static void w(String tag, String message) {
        w(tag, message, null);
    }

    public static void w(String tag, String message, Throwable tr) {
        LogManager.getInstance().logWarn(tag, message, tr);
    }

    public static void e(String tag, String message) {
        e(tag, message, null);
    }

    public static void e(String tag, String message, Throwable tr) {
        LogManager.getInstance().logError(tag, message, tr);
    }

    /**
     * Register the Log Record Listener.
     * */
    public static void registerLogRecordListener(ILogRecordListener baseLogRecordListener) {
        ListenerManager.getInstance().registerListener(baseLogRecordListener);

    }

    /**
     * Unregister the log record listener.
     * */
    public static void unregisterLogRecordListener() {
        ListenerManager.getInstance().unregisterListener();
    }

    /**
     * Start record the Logcat.
     * */
    public static boolean startRecord() {
        return startRecord(false);
    }

    /**
     * Start record the Logcat
     * 
     * @param willClearHistoryRecords to determine if wants to clear the history record records.
     * */
    public static boolean startRecord(boolean willClearHistoryRecords) {
        // Reads appContext, which only init() sets, so init() has to run first or a null context
        // is passed on. A recording that may start is a manual one, ended by the record timeout.
        boolean allowed = LogManager.getInstance().isLogcatAllowed(appContext, willClearHistoryRecords);
        if (allowed) {
            LogManager.getInstance().startLogcat(appContext, false);
        }
        return allowed;
    }

    /**
     * Stop record the Logcat.
     * */
    public static void stopRecord() {
        stopRecord(false);
    }

    /**
     * Stop record the Logcat.
     * @param isUploaded whether the logcat is uploaded.
     * */
    public static void stopRecord(boolean isUploaded) {
        LogManager.getInstance().stopLogcat(appContext, isUploaded);
    }

    /**
     * Initialize the LogRecord module with all options disabled.
     * @param context
     * */
    public static void init(Context context) {
        // All three flags false means no logcat recording and a single-process setup.
        init(context, false, false, false);
    }

    /**
     * Initialize the LogRecord module.
     * @param context
     * @param isLogcatAllowed whether record the logcat
     * @param isMultiProcess whether it is multiProcess Application (record logcat).
     * @param isSecondProcess whether this is the second process.
     * */
    public static void init(Context context, boolean isLogcatAllowed, boolean isMultiProcess, boolean isSecondProcess) {

        // Fail fast here: the record, settings and service-check calls all pass the stored context
        // on.
        if (context == null) {
            throw new NullPointerException("mContext is null");
        }
        appContext = context;

        LogManager.getInstance().init(context, isLogcatAllowed, isMultiProcess, isSecondProcess, null);
        // Logged only after LogManager.init so the message goes through an initialized manager.
        LogRecord.v("LogRecord", "begin LogRecord Iqiyi");
    }

    /**
     * Set the maximum size of all record files.
     * @param size record file size
     * */
    public static void setRecordFileMaxSize(long size) {
        // This and the other size and timeout setters pass appContext, so they need init() to have
        // run first.
        LogRecordSetting.getInstance().setRecordMaxSize(appContext, size);
    }

    /**
     * Set each record file size
     * @param size record file max size
     * */
    public static void setEachRecordFileMaxSize(long size) {
        LogRecordSetting.getInstance().setEachRecordMaxSize(appContext, size);
    }

    /**
     * Set max Iqiyi buffer file upload size.
     * @param size Iqiyi max upload size
     * */
    public static void setUploadIqiyiRecordMaxSize(long size) {
        LogRecordSetting.getInstance().setIqiyiUploadRecordMaxSize(appContext, size);
    }

    /**
     * set max Logcat buffer file upload size.
     * @param size Logcat max upload size
     * */
    public static void setUploadLogcatRecordMaxSize(long size) {
        LogRecordSetting.getInstance().setLogcatUploadRecordMaxSize(appContext, size);
    }

    public static void setUploadTraceRecordMaxSize(long size) {
        LogRecordSetting.getInstance().setTraceUploadRecordMaxSize(appContext, size);
    }

    /**
     * Set records timeout
     * @param timeout
     * */
    public static void setRecordTimeout(long timeout) {
        LogRecordSetting.getInstance().setRecordTimeout(appContext, timeout);
    }
    /**
     * Detect if Monkey is running.
     * @return
     */
    public static boolean isMonkeyRunning() {
        return LogcatProcess.isMonkeyRunning();
    }

    /**
     * get all log
     * @return
     * */
    public static String getAllLog() {
        return LogManager.getInstance().getLog(LogManager.LogType.ALL);
    }
    /**
     * get all iqiyi log
     * @return
     * */
    public static String getIqiyiLog() {
        return LogManager.getInstance().getLog(LogManager.LogType.IQIYI);
    }
    /**
     * get the logcat log.
     * @return
     * */
    public static String getLogcat() {
        return LogManager.getInstance().getLog(LogManager.LogType.LOGCAT);
    }
    /**
     * get all buffer and logcat log but it is limited size.
     *
     * @return
     * */
    public static String getSpecifiedSizeAllLog(int size) {
        return LogManager.getInstance().getAllLog(size);
    }

    /**
     * get logcat from logcat buffer.
     * @return logcat-buffer content but it is limited to a size
     * */
    public static String getSpecifiedSizeLogcat(int size) {
        return LogManager.getInstance().getLogcatLog(size);
    }

    /**
     * Get Iqiyi buffer log content but it is limited to a size
     * @param size limit size
     * @return
     * */
    public static String getSpecifiedSizeIqiyiLogBuffer(int size) {
        return LogManager.getInstance().getIqiyiLog(size);
    }

    /**
     * Checks whether the recording service is running.
     * */
    public static boolean checkIfServiceIsRunning() {
        // appContext is null until init() runs.
        return LogcatRestarter.isServiceRunning(appContext);
    }


    /**
     * Send the Feedback Report to Report Server by report form
     * 
     * @param userInfo the extra info set by user;
     * @param uploadOption what you want to upload
     * @param feedback the Feedback object which holds the feedback report content
     * @param callback callback.
     * */
    public static void sendFeedback(UploadExtraInfo userInfo, UploadOption uploadOption,
            Feedback feedback, IFeedbackResultListener callback) {
        // Returns at once; the form and log upload run on the sender's worker thread and the
        // result arrives through callback.
        LogRecordSender.getInstance().sendFeedback(userInfo, uploadOption, feedback, callback);
    }

    /**
     * Send Iqiyi buffer, logcat and trace to tracker server
     * @param userInfo
     * @param uploadOption
     * @param tracker
     * @param callback
     * */
    public static void sendTracker(UploadExtraInfo userInfo, UploadOption uploadOption,
            Tracker tracker, IFeedbackResultListener callback) {
        LogRecordSender.getInstance().sendTracker(userInfo, uploadOption, tracker, callback);
    }

    /**
     * Send the feedback form to Feedback server;
     * @param feedback
     * @param callback
     * */
    public static void sendFeedback(Feedback feedback, final IFeedbackResultListener callback) {
        // Sends only the form, no logs; the callback runs on the sender's worker thread.
        LogRecordSender.getInstance().sendFeedback(feedback, callback);
    }

    /**
     * Send the tracker form to tracker server
     * @param tracker
     * @param callback
     * */
    public static void sendTracker(Tracker tracker,
            final IFeedbackResultListener callback) {
        LogRecordSender.getInstance().sendTracker(tracker, callback);
    }

    /**
     * Send a specified file to tracker server
     * @param tracker
     * @param file the specified file to send.
     * @param uploadInfo is sending Information.
     * @param uploadOption
     * @param callback
     * */
    public static void sendTracker(Tracker tracker, File file, UploadExtraInfo uploadInfo, UploadOption uploadOption, IFeedbackResultListener callback) {
        // The file's content is gzipped behind a tracker header carrying the report id returned
        // for the form.
        LogRecordSender.getInstance().sendTrackerWithFile(tracker, file, uploadInfo, uploadOption, callback);
    }
    /**
     * Cancel sending the report.
     **/
    public static void cancelSendReport() {
        // Marked complete before logcat is touched. Logcat is stopped or cleared only when the
        // recording service is not running. In the second process of a multi-process app the stop
        // goes through LogcatMessenger; otherwise the local logcat queue is cleared.
        // LogRecordSender.cancelReport applies the same rule.
        LogManager.getInstance().setFeedbackComplete(true);
        if(!LogcatRestarter.isServiceRunning(LogManager.getInstance().getContext())) {
            if(LogManager.getInstance().isSecondProcess() && LogManager.getInstance().isMultiProcess()) {
                LogcatMessenger.getInstance().stopLogcat();
            } else{
                LogManager.getInstance().clearLogcatQueue();
            }
        }
    }

    public static ILogRecordListener getLogRecordListener() {
        // unregisterLogRecordListener takes no argument and this returns a single listener, so one
        // listener is held at a time.
        return ListenerManager.getInstance().getListener();
    }

    /**
     * Set only by init(); every method that passes it on needs init() to have run first.
     */
    private static Context appContext;

}
