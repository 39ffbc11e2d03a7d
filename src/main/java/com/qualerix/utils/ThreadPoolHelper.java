package com.qualerix.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Background and UI-thread work of the glasses SDK: delayed tasks run on one pooled thread.
 */
public class ThreadPoolHelper {

    private static final ThreadPoolHelper instance = new ThreadPoolHelper();

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public static ThreadPoolHelper getInstance() {
        return instance;
    }

    public void startScheduleTask(Runnable task, long delayMs) {
        scheduler.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the task at once on the UI thread, else posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
