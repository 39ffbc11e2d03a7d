package com.velreren.report.log.logcat.messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.velreren.report.LogRecordSender;
import com.velreren.report.log.LogManager;
import com.velreren.report.log.logcat.LogcatRecordingService;

/**
 * Lets the second process of a multi-process app reach the logcat recording of the first one:
 * each call binds the recording service (which runs in the first process) and sends it a message.
 * After FLUSH the first process answers, and the feedback stored in this process is sent then.
 */
public class LogcatMessenger {

    private static final String TAG = "LogRecord/LogcatMessenger";
    public static final int STOP = 1;
    public static final int CLEAR = 2;
    public static final int PAUSE = 3;
    public static final int FLUSH = 4;

    private static LogcatMessenger instance;

    private final Context context;
    private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogRecordSender.getInstance().retryFeedback();
            return true;
        }
    }));

    private LogcatMessenger(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new LogcatMessenger(context.getApplicationContext());
    }

    public static LogcatMessenger getInstance() {
        return instance;
    }

    /**
     * The first process drops the logcat lines it recorded, as clearLogcatQueue does in a process
     * of its own.
     */
    public void stopLogcat() {
        send(CLEAR, false);
    }

    /**
     * The first process writes its logcat queue to the record file.
     */
    public void pauseLogcat() {
        send(PAUSE, false);
    }

    /**
     * As pauseLogcat; then the stored feedback is sent from this process.
     */
    public void flush() {
        send(FLUSH, false);
    }

    public void send(final int what, final boolean clear) {
        context.bindService(new Intent(context, LogcatRecordingService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Message msg = Message.obtain(null, what, clear ? 1 : 0, 0);
                msg.replyTo = replies;
                try {
                    new Messenger(service).send(msg);
                } catch (RemoteException e) {
                    Log.v(TAG, "send failed", e);
                }
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * The first process's side, returned by the recording service's onBind.
     */
    public static IBinder receiver(final Context context) {
        return new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                LogManager manager = LogManager.getInstance();
                if (msg.what == STOP) {
                    manager.stopLogcat(context, msg.arg1 == 1);
                } else if (msg.what == CLEAR) {
                    manager.clearLogcatQueue();
                } else {
                    manager.pauseLogcat();
                }
                if (msg.what == FLUSH) {
                    try {
                        msg.replyTo.send(Message.obtain(null, FLUSH));
                    } catch (RemoteException e) {
                        Log.v(TAG, "reply failed", e);
                    }
                }
                return true;
            }
        })).getBinder();
    }
}
