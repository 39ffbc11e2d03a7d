package com.velreren.report.log.logcat.process;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.velreren.report.file.LogFileHelper;
import com.velreren.report.listener.ILogRecordListener;
import com.velreren.report.listener.manager.ListenerManager;
import com.velreren.report.log.LogManager;
import com.velreren.report.log.logcat.LogcatRecordingService;
import com.velreren.report.log.logcat.messenger.LogcatMessenger;
import com.velreren.report.setting.LogRecordSetting;

/**
 * Decides whether logcat recording may start, and starts it again after logcat ended by itself.
 * The recording itself runs in LogcatRecordingService, in the app's first process.
 */
public class LogcatRestarter {

    private static final long RESTART_DELAY_MS = 5000;

    private static Handler restartHandler;
    private static Runnable pendingRestart;

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LogcatRecordingService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A manual recording may start once the last feedback is sent or cancelled, and while the disk
     * has room for a record file; otherwise the listener is told why not. When it may, the records
     * so far are dropped if clearHistory asks so (from the second process through the first), and
     * the feedback is pending until it is sent or cancelled.
     */
    public static boolean isAllowed(boolean secondProcess, Context context, boolean clearHistory) {
        LogManager manager = LogManager.getInstance();
        ILogRecordListener listener = ListenerManager.getInstance().getListener();
        if (!manager.isFeedbackComplete()) {
            if (listener != null) {
                listener.feedbackIsNotComplete();
            }
            return false;
        }
        String dir = LogFileHelper.getRecordDir(context).getPath();
        if (LogFileHelper.getAvailableSize(dir) < LogRecordSetting.getEachRecordMaxSize(context)) {
            if (listener != null) {
                listener.noMemoryInDisk();
            }
            return false;
        }
        if (clearHistory) {
            if (secondProcess) {
                LogcatMessenger.getInstance().stopLogcat();
            } else {
                manager.clearLogcatQueue();
            }
        }
        manager.setFeedbackComplete(false);
        return true;
    }

    /**
     * Recording can run while the app has its recording service enabled.
     */
    public static boolean isEnabled(Context context) {
        ComponentName service = new ComponentName(context, LogcatRecordingService.class);
        return context.getPackageManager().getComponentEnabledSetting(service)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * The second process's stop: the first process stops its logcat read and, when logging is
     * registered and clear is asked, drops what it recorded.
     */
    public static void restart(boolean logRegistered, boolean clear) {
        LogcatMessenger.getInstance().send(LogcatMessenger.STOP, logRegistered && clear);
    }

    /**
     * Starts the recording again a little later, after logcat ended by itself.
     */
    public static synchronized void scheduleRestart(boolean secondProcess, final Context context,
                                                    final boolean isOpenLog) {
        cancelRestart(context);
        restartHandler = new Handler(Looper.getMainLooper());
        pendingRestart = new Runnable() {
            @Override
            public void run() {
                LogManager.getInstance().startLogcat(context, isOpenLog);
            }
        };
        restartHandler.postDelayed(pendingRestart, RESTART_DELAY_MS);
    }

    public static synchronized void cancelRestart(Context context) {
        if (pendingRestart != null) {
            restartHandler.removeCallbacks(pendingRestart);
            pendingRestart = null;
        }
    }
}
