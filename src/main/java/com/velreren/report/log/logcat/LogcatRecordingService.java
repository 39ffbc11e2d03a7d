package com.velreren.report.log.logcat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velreren.report.listener.ILogRecordListener;
import com.velreren.report.listener.manager.ListenerManager;
import com.velreren.report.log.LogManager;
import com.velreren.report.log.logcat.messenger.LogcatMessenger;

/**
 * Records logcat: while it runs, a thread of its own reads logcat into LogcatController's queue
 * (LogManager.startLogcat starts it). EXTRA_OPEN_LOG true is the recording kept on by the app;
 * false is a manual one, ended by the record timeout. It runs in the app's first process, where
 * LogcatMessenger's messages from a second process reach it through onBind.
 */
public class LogcatRecordingService extends Service {

    public static final String EXTRA_OPEN_LOG = "isOpenLog";

    private boolean isOpenLog;
    private Thread reader;

    @Override
    public void onCreate() {
        super.onCreate();
        ILogRecordListener listener = ListenerManager.getInstance().getListener();
        if (listener != null) {
            listener.logServiceOnCreate();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isOpenLog = intent != null && intent.getBooleanExtra(EXTRA_OPEN_LOG, false);
        final LogcatController controller = LogManager.getInstance().getLogcatController();
        controller.onStartCommand(isOpenLog);
        ILogRecordListener listener = ListenerManager.getInstance().getListener();
        if (!isOpenLog && listener != null) {
            listener.onStartRecordShow();
        }
        if (reader == null) {
            reader = new Thread("LogcatRecording") {
                @Override
                public void run() {
                    controller.onHandleIntent(isOpenLog);
                    stopSelf();
                }
            };
            reader.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (reader != null) {
            LogManager.getInstance().getLogcatController().onDestroy(isOpenLog);
            ILogRecordListener listener = ListenerManager.getInstance().getListener();
            if (listener != null) {
                listener.onStopRecord();
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return LogcatMessenger.receiver(this);
    }
}
