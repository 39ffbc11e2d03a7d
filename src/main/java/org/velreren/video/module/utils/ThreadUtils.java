package org.velreren.video.module.utils;

public class ThreadUtils {

    /**
     * Runs the task on a new thread of the given name.
     */
    public static void execute(Runnable runnable, String threadName) {
        new Thread(runnable, threadName).start();
    }
}
