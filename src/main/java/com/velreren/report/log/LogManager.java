/*
 * A process-wide singleton that coordinates two log sources: logcat output held by
 * LogcatController, and in-app messages held by IqiyiLogController. It writes them, together with
 * traces, into upload streams or into size-trimmed strings. init must run before anything else; it
 * stores the context and process flags, installs a listener, and chooses which controllers exist
 * from the process role. When the second process has no local controller, readers fall back to a
 * one-shot logcat dump. A feedback-complete flag is kept in shared preferences.
 */
package com.velreren.report.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velreren.report.file.LogFileHelper;
import com.velreren.report.file.SharedPreferencesHelper;
import com.velreren.report.listener.ILogRecordListener;
import com.velreren.report.listener.manager.ListenerManager;
import com.velreren.report.listener.listenerImpl.DefaultLogRecordListener;
import com.velreren.report.log.controller.IqiyiLogController;
import com.velreren.report.log.controller.util.IqiyiLogHelper;
import com.velreren.report.log.logcat.LogcatController;
import com.velreren.report.log.logcat.LogcatRecordingService;
import com.velreren.report.log.logcat.process.LogcatProcess;
import com.velreren.report.log.logcat.process.LogcatRestarter;
import com.velreren.report.log.logcat.messenger.LogcatMessenger;
import com.velreren.report.setting.LogRecordSetting;
import com.velreren.report.trace.TraceReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class LogManager {
    //constant
    private static final String TAG = "LogRecord/LogManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static LogManager instance;
    /**
     * Passed to each controller's initQueue; init uses only CIRCULAR.
     */
    public static enum ControllerMode {
        /**
         * Circular queue.
         */
        CIRCULAR,
        /**
         * Linked queue.
         */
        LINKED
    }

    /**
     * Chooses the sources in getLog; ALL, and any other value, appends logcat first and then the
     * in-app log.
     */
    public static enum LogType {
        LOGCAT, IQIYI, ALL
    }

    // objects
    private Context context;
    private LogcatController logcatController;
    private IqiyiLogController iqiyiController;

    // variables
    private boolean logRegistered;
    private boolean multiProcess;
    private boolean secondProcess;

    public boolean isMultiProcess() {
        return multiProcess;
    }

    public boolean isSecondProcess() {
        return secondProcess;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating
     * separate instances.
     */
    public static LogManager getInstance(){
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }

    /**
     *  single process
     *  multiProcess: false
     *  secondProcess: false
     *
     *  multiple processes (2 processes)
     *  multiProcess: true
     *  secondProcess: true when in the 2nd process, or,
     *  secondProcess: false
     *
     * @param context 程序环境
     * @param logRegistered 是否需要记录日志
     * @param multiProcess 应用是否有多个进程
     * @param secondProcess 如果有多个进程，本进程是否本进程为第二进程
     * @param listener 通知录制状态的监听器
     */
    public void init(Context context, boolean logRegistered,
                                 boolean multiProcess, boolean secondProcess,ILogRecordListener listener) {
        this.context = context;
        this.logRegistered = logRegistered;
        this.multiProcess = multiProcess;
        this.secondProcess = secondProcess;
        Log.v(TAG, "isLogRegister = " + this.logRegistered
                + " isMultiProcess = " + this.multiProcess
                + " isSecondProcess = " + this.secondProcess);
        // A null listener is replaced with the toast-based default, so ListenerManager always
        // receives a listener.
        if(listener == null){
            listener = new DefaultLogRecordListener(this.context);
        }
        ListenerManager.getInstance().setRecordListener(listener);
        //如果是单进程
        if(!multiProcess){
            // With a single process, the feedback flag is set to true at startup.
            setFeedbackComplete(true);
            //初始化Logcat
            logcatController = new LogcatController(context);
            logcatController.initQueue(ControllerMode.CIRCULAR);
            // The recording service reads logcat into logcatController's queue, so the controller
            // is made first; it records from the start when logging is registered.
            if (logRegistered) {
                startLogcat(this.context, true);
            }
            //初始化IqiyiLogController
            iqiyiController = new IqiyiLogController(true);
            iqiyiController.initQueue(ControllerMode.CIRCULAR);
        }
        //多进程，且是第二进程
        else if(secondProcess){
            // The second process gets no local controller; the messenger is initialised before
            // getInstance is used on it.
            LogcatMessenger.init(this.context);
            LogcatMessenger.getInstance().pauseLogcat();
        }
        //多进程，但自己是第一进程
        else{
            // The first of several processes keeps a logcat controller but starts no recording
            // service here and creates no in-app controller.
            logcatController = new LogcatController(context);
            logcatController.initQueue(ControllerMode.CIRCULAR);
            LogManager.getInstance().setFeedbackComplete(true);

        }
        //清空目录
        LogFileHelper.clearFileDir(this.context);
    }

    /**
     * dump logcat
     *
     * @param writer
     */
    public void writeLogcatDump(OutputStream writer) {
        // "-d" makes logcat print its current buffer and exit. An IOException is only printed, so
        // the writer may be left with partial output.
        List<String> args = LogcatProcess.createLogcatArgs();
        args.add("-d");
        try {
            LogcatProcess.dump(args, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 将iqiyi日志写入输出流
     */
    public void writeIqiyiLog(OutputStream writer) {
        // The controller is flushed before its file of type 2 is looked up. A missing file or an
        // empty file each writes a short note in place of content, and the content read is capped
        // by the upload size setting.
        if (iqiyiController != null) {            LogFileHelper.writeString("*************************LogRecord Iqiyi Log Begin*************************\n", writer);
            iqiyiController.flush(false);
            File iqiyiFile = LogFileHelper.getLogFileByType(context, 2);
            if (iqiyiFile != null && iqiyiFile.exists()) {
                if (iqiyiFile.length() > 0) {
                    LogFileHelper.readToStream(iqiyiFile,
                            LogRecordSetting.getIqiyiUploadRecordMaxSize(context),
                            1,writer);
                } else {
                    Log.v(TAG, "Iqiyi.length() = " + iqiyiFile.length());
                    LogFileHelper.writeString("Iqiyi.length() = 0", writer);
                }
            } else {
                Log.v(TAG, "iqiyi file is not exist");
                LogFileHelper.writeString("iqiyi file is not exist", writer);
            }
            LogFileHelper.writeString("*************************Iqiyi Log End*************************\n", writer);
        } else {
            Log.v(TAG, "mIqiyiLogController is null ");
        }

    }

    public void writeLogcatLog(OutputStream writer) {
        LogFileHelper.writeString("*************************LogRecord Logcat Begin*************************\n", writer);
        // Unlike the in-app log, a missing or empty logcat file falls back to a live logcat dump
        // written between the same banners.
        File logcatFile = LogFileHelper.getLogFileByType(context, 0);
        if (logcatFile != null && logcatFile.exists()) {
            if (logcatFile.length() > 0) {
                Log.v(TAG, "Logcat file.length() = " + logcatFile.length());
                LogFileHelper.readToStream(logcatFile,
                        LogRecordSetting.getLogcatUploadRecordMaxSize(context),
                        1,writer);
            } else {
                Log.v(TAG, "writeLogcatProcessToOutputStream , beacuse Logcat file.length() = " + logcatFile.length());
                writeLogcatDump(writer);
            }
        } else {
            Log.v(TAG, " Logcat file is not exist");
            writeLogcatDump(writer);
        }
        LogFileHelper.writeString("*************************Logcat End*************************\n", writer);
    }
    /**
     * 将trace的内容写入输出流
     */
    public void writeTrace(OutputStream writer) {
        LogFileHelper.writeString("*************************LogRecord Trace Begin*************************\n", writer);

        Log.v(TAG, "trace.length() = " + 24 + ", so write TraceHelper.getTraceString()");
        // The trace text goes between the banners; the end banner starts with a newline and no
        // newline follows it.
        LogFileHelper.writeString(TraceReader.readTraces(), writer);
        LogFileHelper.writeString("\n*************************Trace End*************************", writer);
    }

    /**
     * get a log string according to type
     *
     * @param type
     * @return
     */
    public String getLog(LogType type) {
        StringBuffer tempsb = new StringBuffer();
        // If there is no controller and this is not the second process (for example before init),
        // the LOGCAT case appends nothing and returns an empty string.
        switch (type) {
            case LOGCAT:
                if (logcatController != null) {
                    tempsb.append(logcatController.getLogcatString());
                } else if(secondProcess){
                    Log.v(TAG ,"now is isSecondProcess,mLogcatController is null");
                    tempsb.append(readLogcatDump());
                }
                break;
            case IQIYI:
                if (iqiyiController != null) {
                    tempsb.append(iqiyiController.getLog());
                } else {
                    tempsb.append("mIqiyiLogController is null");
                }
                break;
            case ALL:
            default:
                if (logcatController != null) {
                    tempsb.append(logcatController.getLogcatString());
                } else if(secondProcess){
                    Log.v(TAG ,"now is isSecondProcess,mLogcatController is null");
                    tempsb.append(readLogcatDump());
                }

                if (iqiyiController != null) {
                    tempsb.append(iqiyiController.getLog());
                } else {
                    tempsb.append("mIqiyiLogController is null");
                }
                break;
        }
        return tempsb.toString();
    }

    public void pauseLogcat() {
        // Needs a local logcat controller; it is null in the second process and before init.
        logcatController.flushLogs(false);
    }

    public void flush() {
        // Flushing is delegated to LogcatMessenger rather than to either local controller.
        LogcatMessenger.getInstance().flush();
    }

    public String getAllLog(int kbSize) {
        return trimLog(kbSize, getLog(LogType.ALL));
    }

    public String getLogcatLog(int kbSize) {
        return trimLog(kbSize, getLog(LogType.LOGCAT));
    }

    public String getIqiyiLog(int kbSize) {
        return trimLog(kbSize, getLog(LogType.IQIYI));
    }

    /**
     * Keeps only the last 1024 * kbSize characters, counted in chars rather than bytes. For
     * example, kbSize 1 with a 3000-char log gives substring(1976, 3000), which is 1024 chars, and
     * kbSize 0 turns any non-empty log into "". A null log returns a single space.
     */
    private String trimLog(int kbSize, String log) {
        String temp = log;
        int allowedLogSize = 1024 * kbSize;
        if (temp != null) {
            int position = temp.length();
            Log.v(TAG, "logsize = " + temp.length());
            if (temp.length() > allowedLogSize) {
                temp = temp.substring(position - allowedLogSize, position);
            }
            Log.v(TAG, "templogcatsize = " + temp.length());
        } else {
            return " ";
        }
        return temp;
    }

    /**
     * Delegates the decision to LogcatRestarter, adding whether this is the second process.
     */
    public boolean isLogcatAllowed(Context context, boolean isLogcatAllowed) {
        return LogcatRestarter.isAllowed(secondProcess, context, isLogcatAllowed);
    }

    /**
     * Starts the recording service, which reads logcat into the controller's queue. isOpenLog
     * false makes it a manual recording, ended by the record timeout.
     */
    public void startLogcat(Context context, boolean isOpenLog) {
        context.startService(new Intent(context, LogcatRecordingService.class)
                .putExtra(LogcatRecordingService.EXTRA_OPEN_LOG, isOpenLog));
    }

    public void stopLogcat(Context context, boolean defaultValue) {
        Log.v(TAG, "isSecondProcess = " + secondProcess);
        // Does nothing unless LogcatRestarter reports recording enabled. Outside the second process
        // the local controller is stopped, and its queue is cleared with feedback marked complete
        // only when logging is registered and defaultValue is true. The second process has
        // LogcatRestarter ask the first process to do the same.
        boolean isRestartAllowed = LogcatRestarter.isEnabled(context);
        if (isRestartAllowed) {
            if (!secondProcess) {
                logcatController.stop();
                if (logRegistered && defaultValue) {
                    logcatController.clearQueue();
                    LogManager.getInstance().setFeedbackComplete(true);
                }
            } else {
                LogcatRestarter.restart(logRegistered, defaultValue);
            }
        }
    }

    /**
     * Does nothing when there is no local controller, as in the second process.
     */
    public void clearLogcatQueue() {
        if (logcatController != null) {
            Log.v(TAG, "clearLogcatQueue ");
            logcatController.clearQueue();
        }
    }

    // Log verbose
    public void logVerbose(String tag, String msg, Throwable tr) {
            // Each level method forwards to IqiyiLogHelper with the current controller, which is
            // null outside single-process mode.
            IqiyiLogHelper.verbose(iqiyiController, tag, msg, tr);
    }

    // Log debug
    public void logDebug(String tag, String msg, Throwable tr) {
            IqiyiLogHelper.debug(iqiyiController, tag, msg,tr);
    }

    // Log info
    public void logInfo(String tag, String msg, Throwable tr) {
            IqiyiLogHelper.info(iqiyiController, tag, msg, tr);
    }

    // Log warn
    public void logWarn(String tag, String msg, Throwable tr) {
            IqiyiLogHelper.warn(iqiyiController, tag, msg, tr);
    }

    // Log error
    public void logError(String tag, String msg, Throwable tr) {
            IqiyiLogHelper.error(iqiyiController, tag, msg, tr);
    }

    /**
     * Unlike getLog, this reads the controller's buffer string. With no controller outside the
     * second process, it returns an explanatory message rather than an empty string.
     */
    public String getLogcat() {
        String logcat;
        if(logcatController != null){
            logcat = logcatController.getLogcatBufferStr();
        }else if(secondProcess){
            Log.v(TAG ,"now is isSecondProcess,mLogcatController is null");
            logcat = readLogcatDump();
        }  else {
            logcat = "mLogcatController is null,and is not SecondProcess";
        }
        return logcat;
    }

    public LogcatController getLogcatController() {
        return logcatController;
    }

    /**
     * Returns null before init; the null case is only logged.
     */
    public Context getContext(){
        if(context == null){
            Log.v(TAG, "mContext is  null");
        }
        return context;
    }

    /**
     * Needs the context set by init, because the preferences helper is obtained from it.
     */
    public void setFeedbackComplete(boolean defaultValue){
        Log.v(TAG, "setFeedBackComplete = " + defaultValue);
        SharedPreferencesHelper.getInstance(context).setBoolean(
                "FEEDBACK_SEND_COMPLETE", defaultValue);
    }
    public boolean isFeedbackComplete(){
        // A flag that was never written reads as true, so feedback counts as complete by default.
        boolean complete = SharedPreferencesHelper.getInstance(context).getBoolean(
                "FEEDBACK_SEND_COMPLETE", true);
        Log.v(TAG, "getFeedBackComplete = " + complete);
        return complete;
    }

    /**
     * Runs a one-shot "logcat -d" and joins its lines, each followed by "\n". On an IOException
     * the text read so far is returned. The finally block always destroys the logcat process and
     * then closes the reader, even after a failure.
     */
    private String readLogcatDump() {
        StringBuilder builder = new StringBuilder();
        BufferedReader r = null;

        try {
            List<String> args = LogcatProcess.createLogcatArgs();
            args.add("-d");
            r = LogcatProcess.exec(args);

            String line;
            while ((line = r.readLine()) != null)
                builder.append(line).append("\n");
        } catch (IOException e) {
            Log.v(TAG, "unexpected exception", e);
        } finally {
            LogcatProcess.destroy();
            Log.v(TAG, "destroyed dump logcat process");

            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    Log.v(TAG, "unexpected exception", e);
                }
            }
        }

        return builder.toString();
    }
}
