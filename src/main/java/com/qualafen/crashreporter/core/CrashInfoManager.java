/*
 * Stores crash counters as string properties in one file. Each operation loads the whole file into
 * a fresh Properties, changes it and writes all of it back, holding the singleton's lock so calls
 * in one process do not interleave. Sent counts carry a day stamp; launch and clear counts change
 * only through their add and clear methods. Until init sets the file, reads give 0 and writes are
 * dropped.
 */
package com.qualafen.crashreporter.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * The crash counters, kept in the file "crash_info" of the crash log directory, so they hold across
 * launches and processes; each call reads the file afresh. The sent counts are per day.
 */
class CrashInfoManager {

    private static final String SENT_DAY = "sent_day";
    private static final String JAVA_SENT = "java_sent";
    private static final String NATIVE_SENT = "native_sent";
    private static final String JAVA_LAUNCH = "java_launch";
    private static final String NATIVE_LAUNCH = "native_launch";
    private static final String CLEAR = "clear";

    private static final CrashInfoManager instance = new CrashInfoManager();

    private File file;

    static CrashInfoManager getInstance() {
        return instance;
    }

    /**
     * Makes the directory so the first store can create the file; the mkdirs result is not
     * checked. Calling init again points every later call at the new directory's file.
     */
    synchronized void init(String logDir) {
        new File(logDir).mkdirs();
        file = new File(logDir, "crash_info");
    }

    int getJavaCrashCount() {
        return getSent(JAVA_SENT);
    }

    int getNativeCrashCount() {
        return getSent(NATIVE_SENT);
    }

    void addJavaCrashCount() {
        addSent(JAVA_SENT);
    }

    void addNativeCrashCount() {
        addSent(NATIVE_SENT);
    }

    void addJavaLaunchCrashCount() {
        add(JAVA_LAUNCH);
    }

    void addNativeLaunchCrashCount() {
        add(NATIVE_LAUNCH);
    }

    /** The app cleared up after a crash loop: the launch counts start again and the clear is counted. */
    synchronized void clearLaunchCrashCount() {
        Properties counts = load();
        counts.remove(JAVA_LAUNCH);
        counts.remove(NATIVE_LAUNCH);
        // Example: with clear=2 in the file, both launch keys go and clear becomes 3; a missing
        // clear key reads as 0, so the first clear writes 1.
        counts.setProperty(CLEAR, String.valueOf(count(counts, CLEAR) + 1));
        store(counts);
    }

    /** The app ran normally: the launch counts start again. */
    synchronized void clearLaunchCrashCountNormally() {
        Properties counts = load();
        counts.remove(JAVA_LAUNCH);
        counts.remove(NATIVE_LAUNCH);
        store(counts);
    }

    synchronized void clearCrashClearCount() {
        Properties counts = load();
        counts.remove(CLEAR);
        store(counts);
    }

    synchronized CrashInfo getLaunchCrashCount() {
        Properties counts = load();
        return new CrashInfo(count(counts, JAVA_LAUNCH), count(counts, NATIVE_LAUNCH), count(counts, CLEAR));
    }

    private synchronized int getSent(String key) {
        Properties counts = load();
        // A stamp from another day, or no stamp, reads as 0 even though the old count stays in the
        // file until the next addSent.
        return today().equals(counts.getProperty(SENT_DAY)) ? count(counts, key) : 0;
    }

    private synchronized void addSent(String key) {
        Properties counts = load();
        // On a new day both sent counts restart together and the stamp moves to today, so the
        // day's first add writes 1.
        if (!today().equals(counts.getProperty(SENT_DAY))) {
            counts.remove(JAVA_SENT);
            counts.remove(NATIVE_SENT);
            counts.setProperty(SENT_DAY, today());
        }
        counts.setProperty(key, String.valueOf(count(counts, key) + 1));
        store(counts);
    }

    private synchronized void add(String key) {
        Properties counts = load();
        counts.setProperty(key, String.valueOf(count(counts, key) + 1));
        store(counts);
    }

    private static int count(Properties counts, String key) {
        // Missing keys read as 0; a value that is not a decimal int makes parseInt throw
        // NumberFormatException to the caller.
        return Integer.parseInt(counts.getProperty(key, "0"));
    }

    private static String today() {
        // Locale.US keeps the digits ASCII, so stamps compare equal under any default locale.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private Properties load() {
        Properties counts = new Properties();
        if (file != null && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                counts.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return counts;
    }

    private void store(Properties counts) {
        if (file == null) {
            return;
        }
        // FileOutputStream truncates the file, so each store replaces it with the full set.
        try (OutputStream out = new FileOutputStream(file)) {
            counts.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
