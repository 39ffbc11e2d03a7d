package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.utils.PBLog;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Passport log: each line goes to the debug log and, for feedback reports, into a queue of the
 * last 100 lines.
 */
public class PassportLog {
    private static final int MAX_LINES = 100;
    private static final ConcurrentLinkedQueue<String> QUEUE = new ConcurrentLinkedQueue<>();

    private PassportLog() {
    }

    public static void d(String tag, String msg) {
        PBLog.d(tag, msg);
        addLog(tag + ": " + msg);
    }

    /** The arguments follow the message, as DebugLog joins them. */
    public static void d(String tag, String msg, Object... args) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) {
            sb.append(arg);
        }
        d(tag, sb.toString());
    }

    public static void addLog(String line) {
        QUEUE.add(line);
        while (QUEUE.size() > MAX_LINES) {
            QUEUE.poll();
        }
    }

    public static ConcurrentLinkedQueue<String> getLogQueue() {
        return QUEUE;
    }

    public static String getLogs() {
        return String.join("\n", QUEUE);
    }
}
