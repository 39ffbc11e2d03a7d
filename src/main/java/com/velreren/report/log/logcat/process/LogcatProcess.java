package com.velreren.report.log.logcat.process;

import android.app.ActivityManager;

import com.velreren.report.file.LogFileHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs Android's logcat. The process that exec starts is the one held here, read by LogcatReader
 * while recording, and ended by destroy.
 */
public class LogcatProcess {

    private static Process process;

    public static boolean isMonkeyRunning() {
        return ActivityManager.isUserAMonkey();
    }

    /**
     * A new, mutable list each time, so callers may add arguments such as "-d".
     */
    public static List<String> createLogcatArgs() {
        return new ArrayList<>(Arrays.asList("logcat", "-v", "threadtime"));
    }

    public static synchronized BufferedReader exec(List<String> args) throws IOException {
        process = new ProcessBuilder(args).redirectErrorStream(true).start();
        return new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
    }

    /**
     * Copies the output of a logcat run of its own (args with "-d" ends by itself) to out; the
     * recording process held here is not touched.
     */
    public static void dump(List<String> args, OutputStream out) throws IOException {
        Process dump = new ProcessBuilder(args).redirectErrorStream(true).start();
        try {
            LogFileHelper.copyStream(dump.getInputStream(), out);
        } finally {
            dump.destroy();
        }
    }

    public static synchronized Process getProcess() {
        return process;
    }

    public static synchronized void destroy() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
