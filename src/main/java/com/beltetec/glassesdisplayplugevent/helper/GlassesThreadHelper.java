/*
 * Runs work on a single background looper thread named glasses_thread, on the main thread, or on a
 * second lazily started thread named sdk_glasses_thread, all through one process-wide instance.
 * The static post methods reach the background and main handlers through get(), while the removal
 * and SDK-thread methods are instance methods called on get(). The SDK thread and its handler are
 * created by the first sdkThreadPost or sdkThreadPostDelay call and reused afterwards.
 */
package com.beltetec.glassesdisplayplugevent.helper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.beltetec.logcontrol.LogControl;

public class GlassesThreadHelper {

    public static final String TAG = "GlassesThreadHelper";
    private final Handler mHandler;
    private final Handler mMainHandler;
    private HandlerThread mSdkThread;
    private Handler mSdkHandler;


    /**
     * Holder class: the instance, and with it glasses_thread, is built once, when get() first
     * touches this class, by JVM class initialization.
     */
    private static final class SInstanceHolder {
        static final GlassesThreadHelper sInstance = new GlassesThreadHelper();
    }

    public static GlassesThreadHelper get() {
        return GlassesThreadHelper.SInstanceHolder.sInstance;
    }

    private GlassesThreadHelper() {
        HandlerThread thread = new HandlerThread("glasses_thread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
        mMainHandler = new Handler(Looper.getMainLooper());
        LogControl.d("thread name = " + thread.getName(),
                "id = " + thread.getThreadId());
    }

    public static void post(Runnable runnable) {
        LogControl.d(get().mHandler.getLooper().getThread().getId());
        get().mHandler.post(runnable);
    }

    public static void postMain(Runnable runnable) {
        get().mMainHandler.post(runnable);
    }

    public void removeThreadAll() {
        // A null token clears every pending callback and message on glasses_thread; a task that is
        // already running is not interrupted.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void removeThreadRunnable(final Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public static void postDelayThread(final Runnable runnable, final long delayTime) {
        LogControl.d("delayTime = " + delayTime);
        get().mHandler.postDelayed(runnable, delayTime);
    }

    public void sdkThreadPost(final Runnable runnable) {
        LogControl.d("post start.");
        if (mSdkThread == null) {
            mSdkThread = new HandlerThread("sdk_glasses_thread");
            mSdkThread.start();
        }
        if (mSdkHandler == null) {
            mSdkHandler = new Handler(mSdkThread.getLooper());
        }

        // The caller's runnable is wrapped in a new lambda, so removeCallbacks with the original
        // runnable cannot find it; only removeAllSdkThreadRunnable clears these posts.
        mSdkHandler.post(() -> {
            runnable.run();
            LogControl.d("post end.");
        });
    }

    public void sdkThreadPostDelay(final Runnable runnable, final long delayTime) {
        LogControl.d("post start.");
        if (mSdkThread == null) {
            mSdkThread = new HandlerThread("sdk_glasses_thread");
            mSdkThread.start();
        }
        if (mSdkHandler == null) {
            mSdkHandler = new Handler(mSdkThread.getLooper());
        }
        mSdkHandler.postDelayed(() -> {
            runnable.run();
            LogControl.d("post end.");
        }, delayTime);
    }

    public void removeAllSdkThreadRunnable() {
        if (mSdkHandler != null) {
            mSdkHandler.removeCallbacksAndMessages(null);
        }
    }
}
