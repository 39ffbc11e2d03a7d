/*
 * Stand-in for the crash library xCrash, which is not part of this program (its native part can't
 * be had here). It catches Java crashes: an uncaught-exception handler writes a tombstone (the
 * form TombstoneParser reads back) into the log directory, keeps at most the set number of Java
 * tombstones and calls the Java callback. Native crashes need the native library: their settings
 * are taken and have nothing to act on here.
 */
package xcrash;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the parameters of the last init in static fields, and installs the crash handler only
 * while no previous handler is recorded. On an uncaught exception, onJavaCrash builds the
 * tombstone text with TombstoneManager.entry. It names the file after the crash time in ms, adding
 * one ms until the name is free. After writing, it deletes the oldest Java tombstones beyond
 * javaLogCountMax, which works because the listing is sorted oldest first. The callback gets the
 * path, or null and the text if writing failed; a RuntimeException from it is printed and does not
 * block the rethrow.
 */
public class XCrash {

    private static volatile InitParameters params;
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static String processName;
    private static long startTime;

    /** Installs the Java crash handler (once; a later call replaces the parameters). Returns 0. */
    public static synchronized int init(Context ctx, InitParameters initParameters) {
        params = initParameters;
        processName = ctx.getApplicationInfo().processName;
        startTime = System.currentTimeMillis();
        new File(initParameters.logDir).mkdirs();
        if (previousHandler == null) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(XCrash::onJavaCrash);
        }
        // Always 0 in this stub, the success code, whereas the library's init can return an error
        // code, such as when its native part fails to load.
        return 0;
    }

    static String getLogDir() {
        return params == null ? null : params.logDir;
    }

    private static void onJavaCrash(Thread thread, Throwable e) {
        InitParameters p = params;
        long now = System.currentTimeMillis();
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        StringBuilder text = new StringBuilder();
        TombstoneManager.entry(text, "Tombstone maker", "xcrash stand-in (Java crashes)");
        TombstoneManager.entry(text, "Start time", format(startTime));
        TombstoneManager.entry(text, "Crash time", format(now));
        TombstoneManager.entry(text, "App version", p.appVersion);
        TombstoneManager.entry(text, "API level", String.valueOf(Build.VERSION.SDK_INT));
        TombstoneManager.entry(text, "Kernel version", System.getProperty("os.version"));
        TombstoneManager.entry(text, "ABI list", String.join(",", Build.SUPPORTED_ABIS));
        TombstoneManager.entry(text, "Build fingerprint", Build.FINGERPRINT);
        TombstoneManager.entry(text, "pid", String.valueOf(Process.myPid()));
        TombstoneManager.entry(text, "tid", String.valueOf(Process.myTid()));
        TombstoneManager.entry(text, "pname", processName);
        TombstoneManager.entry(text, "tname", thread.getName());
        TombstoneManager.entry(text, "Number of threads", String.valueOf(Thread.getAllStackTraces().size()));
        TombstoneManager.entry(text, "java stacktrace", trace.toString());

        String logPath = null;
        String emergency = null;
        File file = new File(p.logDir, "tombstone_" + now + TombstoneManager.JAVA_SUFFIX);
        while (file.exists()) {
            file = new File(p.logDir, "tombstone_" + (++now) + TombstoneManager.JAVA_SUFFIX);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            logPath = file.getPath();
            File[] javaTombstones = TombstoneManager.getJavaTombstones();
            for (int i = 0; i < javaTombstones.length - p.javaLogCountMax; i++) {
                TombstoneManager.deleteTombstone(javaTombstones[i]);
            }
        } catch (IOException io) {
            emergency = text.toString();
        }
        if (p.javaCallback != null) {
            try {
                p.javaCallback.onCrash(logPath, emergency);
            } catch (RuntimeException callbackFailed) {
                callbackFailed.printStackTrace();
            }
        }
        // Without rethrow the crashing thread just ends here (on a device the process would be
        // ended); with it, the handler that was there before gets the crash.
        if (p.javaRethrow && previousHandler != null) {
            previousHandler.uncaughtException(thread, e);
        }
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(time));
    }

    public static class InitParameters {
        String logDir;
        String appVersion;
        boolean javaRethrow;
        int javaLogCountMax = 10;
        ICrashCallback javaCallback;

        public InitParameters setLogDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public InitParameters setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public InitParameters setJavaRethrow(boolean rethrow) {
            this.javaRethrow = rethrow;
            return this;
        }

        public InitParameters setJavaLogCountMax(int max) {
            this.javaLogCountMax = max;
            return this;
        }

        public InitParameters setJavaCallback(ICrashCallback callback) {
            this.javaCallback = callback;
            return this;
        }

        // Logcat lines (no logcat on this host), placeholder files and all native-side settings:
        // nothing here acts on them.

        public InitParameters setPlaceholderCountMax(int count) {
            return this;
        }

        public InitParameters setPlaceholderSizeKb(int sizeKb) {
            return this;
        }

        public InitParameters setLogFileMaintainDelayMs(int delayMs) {
            return this;
        }

        public InitParameters setJavaLogcatSystemLines(int lines) {
            return this;
        }

        public InitParameters setJavaLogcatEventsLines(int lines) {
            return this;
        }

        public InitParameters setJavaLogcatMainLines(int lines) {
            return this;
        }

        public InitParameters disableJavaDumpAllThreads() {
            return this;
        }

        public InitParameters setNativeRethrow(boolean rethrow) {
            return this;
        }

        public InitParameters setNativeLogCountMax(int max) {
            return this;
        }

        public InitParameters setNativeLogcatSystemLines(int lines) {
            return this;
        }

        public InitParameters setNativeLogcatEventsLines(int lines) {
            return this;
        }

        public InitParameters setNativeLogcatMainLines(int lines) {
            return this;
        }

        public InitParameters enableNativeDumpFds() {
            return this;
        }

        public InitParameters setNativeDumpAllThreadsCountMax(int max) {
            return this;
        }

        public InitParameters setNativeDumpAllThreadsWhiteList(String[] whiteList) {
            return this;
        }

        public InitParameters setNativeCallback(ICrashCallback callback) {
            return this;
        }

        public InitParameters enableNativeDumpAllThreads() {
            return this;
        }

        public InitParameters disableNativeDumpAllThreads() {
            return this;
        }

        public InitParameters enableNativeDumpMap() {
            return this;
        }

        public InitParameters disableNativeDumpMap() {
            return this;
        }
    }
}
