/*
 * Hooks the xCrash library to capture Java and native crashes, then turns its tombstone files into
 * JSON reports and posts them over HTTP. init must run first: it configures xCrash so that both
 * crash kinds reach crashCallback. crashCallback counts early launch crashes, drops logs once a
 * type's sent count reaches maxCount, may upload at once, and writes extra sections back into the
 * tombstone. Later, sendCrashReportBackground walks the remaining tombstones, rebuilds each report
 * through TombstoneParser, map2json and fillJson, and uploads it. A successful upload copies the
 * file to a last-crash name, deletes the tombstone and bumps the per-type counters that
 * CrashInfoManager keeps.
 */
package com.qualafen.crashreporter.core;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.qualafen.crashreporter.CrashReporter;
import com.qualafen.crashreporter.bean.NativeCrashStatistics;
import com.qualafen.crashreporter.generic.CrashReportParams;
import com.qualafen.crashreporter.generic.ICrashCallback;
import com.qualafen.crashreporter.utils.DeliverUtils;
import com.qualafen.crashreporter.utils.NetworkUtil;
import com.qualafen.crashreporter.utils.SamplerUtils;
import com.qualafen.crashreporter.utils.Utility;

import java.io.File;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import xcrash.TombstoneManager;
import xcrash.TombstoneParser;
import xcrash.XCrash;

/**
 * Process-wide singleton; every field below except the constants is filled by init, and most
 * methods depend on that state.
 */
public final class XCrashWrapper {

    private final String TAG = "xcrash.wrapper";

    private Context ctx;
    /**
     * Compared with the package name to decide whether launch crashes are counted, and passed to
     * the app-data callback at crash time.
     */
    private String processName;
    /**
     * Per-type cap on uploaded reports, checked against CrashInfoManager's counters both at crash
     * time and in the background send.
     */
    private int maxCount;

    private String logDir;

    /**
     * Set only after XCrash.init returns, so if setup throws, the background send paths stay
     * disabled.
     */
    private boolean inited;

    /**
     * Wall-clock time of init, used for the 10 s launch-crash window and the 15 s immediate-send
     * window in crashCallback.
     */
    private long startTime;

    private ICrashCallback callback;

    /**
     * Runs app callbacks so their calls can be bounded by a timeout; a task that ignores
     * interruption keeps one of the two threads busy.
     */
    private ExecutorService executorService;

    private static final XCrashWrapper instance = new XCrashWrapper();

    private CrashReportParams params;

    private XCrashWrapper() {
        inited = false;
    }

    public static XCrashWrapper getInstance() {
        return instance;
    }

    /**
     * Stores the shared state and configures xCrash. The on-disk log count is capped at 10 per
     * type, but the upload cap uses the full maxCount; with maxCount 20, xCrash keeps 10 files
     * while up to 20 reports may be sent.
     */
    public void init(final Context ctx, int maxCount, int logcatMainLines, CrashReportParams params) {
        this.ctx = ctx;
        this.maxCount = maxCount;
        this.params = params;
        this.processName = params.getProcessName();
        this.callback = params.getCallback();
        this.startTime = new Date().getTime();
        // CrashInfoManager is given the same directory, so its counters live beside the tombstones
        // and the last-crash copies.
        this.logDir = ctx.getFilesDir() + "/app/crash";
        executorService = Executors.newFixedThreadPool(2);
        CrashInfoManager.getInstance().init(logDir);
        XCrash.InitParameters initParameters = new XCrash.InitParameters()
                .setLogDir(logDir)
                .setAppVersion(params.getV())
                .setPlaceholderCountMax(4)
                .setPlaceholderSizeKb(128)
                .setLogFileMaintainDelayMs(0)
                .setJavaRethrow(params.isRaiseSignal())
                .setJavaLogCountMax((maxCount > 10) ? 10 : maxCount)
                .setJavaLogcatSystemLines(50)
                .setJavaLogcatEventsLines(50)
                .setJavaLogcatMainLines(logcatMainLines)
                .disableJavaDumpAllThreads()
                .setJavaCallback(new xcrash.ICrashCallback() {
                    @Override
                    public void onCrash(String logPath, String emergency) {
                        javaCrashCallback(logPath, emergency);
                    }
                })
                .setNativeRethrow(params.isRaiseSignal())
                .setNativeLogCountMax((maxCount > 10) ? 10 : maxCount)
                .setNativeLogcatSystemLines(50)
                .setNativeLogcatEventsLines(50)
                .setNativeLogcatMainLines(logcatMainLines)
                .enableNativeDumpFds()
                .setNativeDumpAllThreadsCountMax(params.getDumpOtherNativeThreadsLimit())
                .setNativeDumpAllThreadsWhiteList(params.getDumpOtherNativeThreadsWhitelist())
                .setNativeCallback(new xcrash.ICrashCallback() {
                    @Override
                    public void onCrash(String logPath, String emergency) {
                        nativeCrashCallback(logPath, emergency);
                    }
                });
        // Dumping other native threads and the memory map are optional and driven by params; the
        // thread count limit and whitelist above apply only when dumping is enabled.
        if (params.getDumpOtherNativeThreads()) {
            initParameters.enableNativeDumpAllThreads();
        } else {
            initParameters.disableNativeDumpAllThreads();
        }
        if (params.getDumpMap()) {
            initParameters.enableNativeDumpMap();
        } else {
            initParameters.disableNativeDumpMap();
        }
        // The callbacks registered above route into crashCallback with the crash type fixed per
        // callback.
        XCrash.init(ctx, initParameters);
        inited = true;
    }

    /**
     * Runs callback.getAppData on the executor and waits up to timeout ms. It returns null when
     * there is no callback, on timeout, or if the callback throws. cancel(true) in finally
     * interrupts a task that is still running, so a slow callback cannot hold up the crash path
     * past the limit.
     */
    private JSONObject callGetAppData(final String process, boolean isOnCrash, final int level, long timeout) {
        if (callback == null) {
            return null;
        }

        Callable<JSONObject> call = new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                return callback.getAppData(process, isOnCrash, level);
            }
        };
        Future<JSONObject> future = executorService.submit(call);
        JSONObject result = null;
        try {
            result = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            //ignore
        } finally {
            future.cancel(true);
        }

        return result;
    }

    /**
     * Same bounded pattern as callGetAppData with a fixed 1 s wait; the callback receives the
     * parsed log, the level, and an empty string.
     */
    private void callOnCrash(final JSONObject json, final int level) {
        if (callback == null) {
            return;
        }

        Callable<Void> call = new Callable<Void>() {
            @Override
            public Void call() {
                callback.onCrash(json, level, "");
                return null;
            }
        };
        Future<Void> future = executorService.submit(call);
        try {
            future.get(1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            //ignore
        } finally {
            future.cancel(true);
        }
    }

    /**
     * Only the checks and the thread start run under the lock; the upload itself runs on a new
     * thread outside it. Nothing is sent unless init has finished and Wi-Fi or Ethernet is up.
     */
    public synchronized void sendCrashReportBackground() {
        if (!inited) {
            return;
        }

        if (!NetworkUtil.isWifiOrEthernetOn(ctx)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCrashReport();
            }
        }, "CrashReporter Thread").start();
    }

    /**
     * Deletes files ending in .dmp, .xc or .xca from the log directory; any exception is printed
     * and swallowed.
     */
    private void clearOldVersionFiles() {
        try {
            File dir = new File(logDir);
            if (!dir.exists()) {
                return;
            }

            File[] oldVerFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".dmp") || filename.endsWith(".xc") || filename.endsWith(".xca")) {
                        return true;
                    }
                    return false;
                }
            });
            for (File file: oldVerFiles) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Processes tombstones in the order TombstoneManager returns them. Each file is either
     * uploaded or deleted, except when an exception interrupts it.
     */
    private void sendCrashReport() {
        if (!inited) {
            return;
        }

        File[] allLogFiles = TombstoneManager.getAllTombstones();

        if (allLogFiles.length == 0) {
            return;
        }

        long now = (new Date()).getTime();
        // The counts are read before any sends and read again after each send.
        int javaCrashCount = getJavaCrashCount();
        int nativeCrashCount = getNativeCrashCount();

        Log.d(TAG, "sending log: javaCrashCount = " + javaCrashCount + ", nativeCrashCount = " + nativeCrashCount);

        // Modification time of the previous file examined, whether it was sent or dropped;
        // starting at 0 lets the first file pass the 15 s spacing test.
        long lastModifiedPreview = 0;
        for (File logFile: allLogFiles) {
            // If an exception hits before lastModified is read, the previous value is carried
            // forward unchanged.
            long lastModified = lastModifiedPreview;
            try {
                boolean isJavaCrash = TombstoneManager.isJavaCrash(logFile);
                lastModified = logFile.lastModified();

                // logs over the limit, within 15s of the previous one, or older than 48h are dropped
                if (((isJavaCrash && javaCrashCount < maxCount) ||
                        (!isJavaCrash && nativeCrashCount < maxCount)) &&
                        Math.abs(lastModified - lastModifiedPreview) >= 15000 &&
                        Math.abs(now - lastModified) <= 172800000) { //48h
                    // Example for the filter above: files modified at 100000 and 108000 ms are
                    // 8000 ms apart, so the second is deleted; 172800000 ms is 48 h.
                    Map<String, String> map = TombstoneParser.parse(logFile);

                    JSONObject log = map2json(map, isJavaCrash);
                    JSONObject data = null;
                    try {
                        // getJSONObject throws when AppData is missing, which leaves data null and
                        // skips the merge below.
                        data = log.getJSONObject("AppData");
                    } catch (Exception e) {
                        //ignore
                    }

                    String process = map.get("pname");
                    if (null == process) process = "";
                    // Fresh app data is fetched with isOnCrash false and a 2 s limit, at level 3
                    // for Java and 1 for native crashes.
                    if (null != callback && null != data) {
                        JSONObject data2 = null;
                        int level = isJavaCrash ? 3 : 1;
                        try {
                            data2 = callGetAppData(process, false, level, 2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (null != data2) {
                            try {
                                // An exception stops the merge at that key; keys copied before it
                                // stay in data.
                                for (Iterator<String> keys=data2.keys(); keys.hasNext(); ) {
                                    String key = keys.next();
                                    if (!data.has(key)) { // keys already in the log take precedence
                                        data.put(key, data2.getString(key));
                                    }
                                }
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    }

                    // Values written into the tombstone by crashCallback win, then current params,
                    // then the literal; for crpo, missing from the log and empty in params, the
                    // result is "0".
                    String logVer = getMapValue(map, "App version", params.getV(), "");
                    String pchv = getMapValue(map, keyPchv, CrashReporter.getInstance().getPatchVersion(), "");
                    String crpo = getMapValue(map, keyCrpo, params.getCrpo(), "0");
                    String crplg = getMapValue(map, keyCrplg, "", "");
                    String crplgv = getMapValue(map, keyCrplgv, "", "");
                    String url = buildUrl(logVer, crpo, pchv, crplg, crplgv, isJavaCrash);

                    // On a failed upload the tombstone stays on disk for a later run, subject to
                    // the same age and count filter.
                    sendAndBackupAndDelete(url, log.toString(), logFile.getAbsolutePath(), isJavaCrash);
                    javaCrashCount = getJavaCrashCount();
                    nativeCrashCount = getNativeCrashCount();
                } else {
                    // Files filtered out are deleted without being uploaded.
                    TombstoneManager.deleteTombstone(logFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lastModifiedPreview = lastModified;
        }
        // Runs after the loop, whether or not any file was sent.
        clearOldVersionFiles();
    }

    private void javaCrashCallback(String logPath, String emergency) {
        crashCallback(logPath, emergency, true);
    }

    private void nativeCrashCallback(String logPath, String emergency) {
        crashCallback(logPath, emergency, false);
    }

    /**
     * Invoked by xCrash inside the crashing process. It decides whether to upload now and records
     * extra data in the tombstone so a later background send can rebuild the same report.
     */
    private void crashCallback(final String logPath, String emergency, final boolean isJavaCrash) {
        Log.d(TAG, (isJavaCrash ? "java" : "native") + "crash, logPath: " + (logPath == null ? "(null)" : logPath) + ", emergency: " + (emergency == null ? "(null)" : emergency));

        long now = (new Date()).getTime();
        // Crashes within 10 s of init count as launch crashes, and only in the process whose name
        // equals the package name.
        if (now >= startTime && now - startTime < 10000) {
            if (isJavaCrash) {
                addJavaLaunchCrashCount();
            } else {
                addNativeLaunchCrashCount();
            }
        }

        // Once a type has reached maxCount uploads, the new tombstone is deleted and nothing else
        // is done.
        if ((isJavaCrash ? getJavaCrashCount() : getNativeCrashCount()) >= maxCount) {
            if (!TextUtils.isEmpty(logPath)) {
                File logFile = new File(logPath);
                if (logFile.exists()) {
                    TombstoneManager.deleteTombstone(logFile);
                }
            }
            return;
        }

        boolean sendImmediately = false;
        // Immediate upload needs Wi-Fi or Ethernet plus one of these: an emergency message, a Java
        // crash, or a crash within 15 s of init. A native crash at 20 s with no emergency is left
        // for the background send.
        if (NetworkUtil.isWifiOrEthernetOn(ctx) &&
                (null != emergency ||
                isJavaCrash ||
                (now >= startTime && now - startTime < 15000))) {
            sendImmediately = true;
        }
        Log.d(TAG, "send immediately = " + (sendImmediately ? "true" : "false"));

        JSONObject log = null;
        String ver = null;

        DiskInfo diskInfo = getDiskInfo();

        JSONObject appData = null;
        // Parsing is needed only to upload now or to hand the log to the callback.
        if (sendImmediately || null != callback) {
            Map<String, String> map = TombstoneParser.parse(logPath, emergency);

            log = map2json(map, isJavaCrash);
            ver = map.containsKey("App version") ? map.get("App version") : null;

            if (null != callback) {
                int level = isJavaCrash ? 3 : 1;

                try {
                    callOnCrash(log, level);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // At crash time the configured processName is passed, not the pname parsed
                    // from the log.
                    appData = callGetAppData(processName, true, isJavaCrash ? 3 : 1, 1500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Kept non-null so the lifecycle trace can be inserted and the section loop below can run.
        if (null == appData) {
            appData = new JSONObject();
        }
        SamplerUtils.insertLifeCycleTrace(appData);

        // log was parsed above whenever sendImmediately is true.
        if (sendImmediately) {
            try {
                // Disk figures go into the top level of the report, not into AppData.
                log.put("TotalDisk", diskInfo.totalDisk);
                log.put("UsedDisk", diskInfo.usedDisk);
                log.put("TotalSdcard", diskInfo.totalSdcard);
                log.put("UsedSdcard", diskInfo.usedSdcard);
            } catch (Exception e) {
                //ignore
            }

            try {
                // Keys already present in the parsed AppData take precedence over the callback's
                // values.
                JSONObject data = log.getJSONObject("AppData");
                if (null != data) {
                    for (Iterator<String> keys = appData.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (!data.has(key)) {
                            data.put(key, appData.getString(key));
                        }
                    }
                }
            } catch (Exception e) {
                //ignore
            }

            // This overload reads crpo, crplg, crplgv and the patch version from current state and
            // uses "0" as its second field, where the background send uses "2".
            final String url = buildUrl(ver, isJavaCrash);
            final String finalLogPath = logPath;
            final String finalLogStr = log.toString();
            // On the main thread the upload runs on a helper thread, but join(0) waits with no
            // time limit, so the main thread still blocks until the send ends.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                final int waitTime = 0;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendAndBackupAndDelete(url, finalLogStr, finalLogPath, isJavaCrash);
                    }
                }, "CrashReporter tmp sender");
                t.start();

                try {
                    t.join(waitTime);
                    Log.d(TAG, "join return");
                } catch (Exception e) {
                    //ignore
                }
            } else {
                sendAndBackupAndDelete(url, finalLogStr, finalLogPath, isJavaCrash);
            }
        }

        // The file still exists when no upload was tried or the upload failed, because a
        // successful send deletes it. The url__ sections are read back by getMapValue, section__
        // entries become top-level JSON, and appdata__ entries go into AppData.
        if (!TextUtils.isEmpty(logPath) && new File(logPath).exists()) {
            TombstoneManager.appendSection(logPath, keyPchv, CrashReporter.getInstance().getPatchVersion());
            TombstoneManager.appendSection(logPath, keyCrpo, params.getCrpo());
            TombstoneManager.appendSection(logPath, keyCrplg, params.getCrplg());
            TombstoneManager.appendSection(logPath, keyCrplgv, params.getCrplgv());
            TombstoneManager.appendSection(logPath, keyBuildTime, params.getBuildVersion());
            TombstoneManager.appendSection(logPath, keyTotalDisk, diskInfo.totalDisk);
            TombstoneManager.appendSection(logPath, keyUsedDisk, diskInfo.usedDisk);
            TombstoneManager.appendSection(logPath, keyTotalSdcard, diskInfo.totalSdcard);
            TombstoneManager.appendSection(logPath, keyUsedSdcard, diskInfo.usedSdcard);
            for (Iterator<String> keys = appData.keys(); keys.hasNext(); ) {
                try {
                    String key = keys.next();
                    String value = appData.getString(key);
                    // Entries whose key or value is empty are skipped; an error on one key is
                    // printed and the loop moves on.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        TombstoneManager.appendSection(logPath, "appdata__" + key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only an HTTP 200 counts as success. The log is then copied to the per-type last-crash file,
     * which getLastCrashFileName looks up first, and the tombstone is deleted. The counter is
     * incremented even when src is empty.
     */
    private void sendAndBackupAndDelete(String url, String msg, String src, boolean isJavaCrash) {
        if (sendCrash(url, msg)) {
            if (!TextUtils.isEmpty(src)) {
                File file = new File(src);
                File dst = new File(logDir + "/" + (isJavaCrash ? LAST_JAVA_CRASH_NAME : LAST_NATIVE_CRASH_NAME));
                Utility.copyToFile(file, dst);
                TombstoneManager.deleteTombstone(file);
            }
            if (isJavaCrash) {
                addJavaCrashCount();
            } else {
                addNativeCrashCount();
            }
        }
    }

    /**
     * The counters below only delegate to CrashInfoManager, whose directory was set in init.
     */
    private int getJavaCrashCount() {
        return CrashInfoManager.getInstance().getJavaCrashCount();
    }

    private int getNativeCrashCount() {
        return CrashInfoManager.getInstance().getNativeCrashCount();
    }

    private void addJavaCrashCount() {
        CrashInfoManager.getInstance().addJavaCrashCount();
    }


    private void addNativeCrashCount() {
        CrashInfoManager.getInstance().addNativeCrashCount();
    }

    /**
     * Launch crashes are recorded only for the process named after the package.
     */
    private void addJavaLaunchCrashCount() {
        if (processName.equals(ctx.getPackageName())) {
            CrashInfoManager.getInstance().addJavaLaunchCrashCount();
        }
    }

    private void addNativeLaunchCrashCount() {
        if (processName.equals(ctx.getPackageName())) {
            CrashInfoManager.getInstance().addNativeLaunchCrashCount();
        }
    }

    public void clearLaunchCrashCount() {
        CrashInfoManager.getInstance().clearLaunchCrashCount();
    }

    public void clearLaunchCrashCountNormally() {
        CrashInfoManager.getInstance().clearLaunchCrashCountNormally();
    }

    public void clearCrashClearCount() {
        CrashInfoManager.getInstance().clearCrashClearCount();
    }

    public CrashInfo getLaunchCrashCount() {
        return CrashInfoManager.getInstance().getLaunchCrashCount();
    }

    /**
     * Tells fillJson how to convert a section value before storing it.
     */
    enum DataType {
        INT,
        STR,
        STR_KB,
        STR_URL_ENC,
    }

    /**
     * Target for one tombstone section; the short constructor means a plain string at the top
     * level of the report.
     */
    private static class JsonInfo {
        String key;
        DataType type;
        boolean inAppdata;

        JsonInfo(String key) {
            this.key = key;
            this.type = DataType.STR;
            this.inAppdata = false;
        }

        JsonInfo(String key, DataType type, boolean inAppdata) {
            this.key = key;
            this.type = type;
            this.inAppdata = inAppdata;
        }
    }

    /**
     * The url__ keys match neither the section__ nor the appdata__ branch in map2json and are
     * absent from keyMap, so they feed only the upload URL.
     */
    private final static String keyPchv = "url__pchv";
    private final static String keyCrpo = "url__crpo";
    private final static String keyCrplg = "url__crplg";
    private final static String keyCrplgv = "url__crplgv";
    private final static String keyBuildTime = "section__BuildTime";
    private final static String keyTotalDisk = "section__TotalDisk";
    private final static String keyUsedDisk = "section__UsedDisk";
    private final static String keyTotalSdcard = "section__TotalSdcard";
    private final static String keyUsedSdcard = "section__UsedSdcard";
    /**
     * Fixed names in logDir; each successful upload overwrites the copy of its type.
     */
    private static final String LAST_JAVA_CRASH_NAME = "java_crash_last";
    private static final String LAST_NATIVE_CRASH_NAME = "native_crash_last";
    // tombstone section name -> JSON key, type and target object
    private static final Map<String,  JsonInfo> keyMap = Collections.unmodifiableMap(new HashMap<String, JsonInfo>() {
        {
            put("Tombstone maker", new JsonInfo("XcrashVer"));
            put("Start time", new JsonInfo("StartTime"));
            put("Crash time", new JsonInfo("CrashTime"));
            put("CPU loadavg", new JsonInfo("CpuLoadavg"));
            put("CPU online", new JsonInfo("CpuOnline"));
            put("CPU offline", new JsonInfo("CpuOffline"));
            put("System memory total", new JsonInfo("TotalMemory", DataType.STR_KB, false));
            put("System memory used", new JsonInfo("UsedMemory", DataType.STR_KB, false));
            // Entries built with inAppdata true are written into the AppData object instead of the
            // top level.
            put("Number of threads", new JsonInfo("NumOfThreads", DataType.STR, true));
            put("Rooted", new JsonInfo("Rooted", DataType.STR, true));

            put("API level", new JsonInfo("ApiLevel"));
            put("Kernel version", new JsonInfo("KernelVersion", DataType.STR, true));
            put("ABI list", new JsonInfo("AbiList", DataType.STR, true));
            put("Build fingerprint", new JsonInfo("Fingerprint"));

            put("pid", new JsonInfo("Pid", DataType.INT, false));
            put("tid", new JsonInfo("Tid", DataType.INT, false));
            put("pname", new JsonInfo("Pname"));
            put("tname", new JsonInfo("Tname"));
            put("signal", new JsonInfo("Signal"));
            put("code", new JsonInfo("SignalCode"));
            put("fault addr", new JsonInfo("FaultAddr"));

            put("registers", new JsonInfo("Registers"));
            put("backtrace", new JsonInfo("Backtrace"));
            put("build id", new JsonInfo("BuildId", DataType.STR, true));
            put("stack", new JsonInfo("Stack"));
            put("memory near", new JsonInfo("MemoryAndCode"));
            put("memory map", new JsonInfo("MemoryMap", DataType.STR, true));

            // The logcat text is URL-encoded before it is stored.
            put("logcat", new JsonInfo("Logcat", DataType.STR_URL_ENC, false));
            put("open files", new JsonInfo("OpenFiles", DataType.STR, true));
            put("memory info", new JsonInfo("MemInfo", DataType.STR, true));
            put("other threads", new JsonInfo("OtherThreads", DataType.STR, true));

            // For Java crashes map2json puts this section into CrashMsg before fillJson sees it,
            // so JavaBacktrace is set only for native logs.
            put("java stacktrace", new JsonInfo("JavaBacktrace"));

            put("xcrash error", new JsonInfo("BacktraceDebug"));
            put("xcrash error debug", new JsonInfo("xCrashDebug", DataType.STR, true));

        }
    });

    /**
     * Byte counts stored as decimal strings, so they can be appended as tombstone sections or put
     * into JSON unchanged.
     */
    private static final class DiskInfo {

        String totalDisk;
        String usedDisk;
        String totalSdcard;
        String usedSdcard;

        DiskInfo(final String totalDisk, final String usedDisk,
                 final String totalSdcard, final String usedSdcard) {

            this.totalDisk = totalDisk;
            this.usedDisk = usedDisk;
            this.totalSdcard = totalSdcard;
            this.usedSdcard = usedSdcard;
        }
    }

    /**
     * Builds the report from parsed sections. Keys are trimmed and entries with an empty key or
     * value are skipped. A section__ key becomes a top-level field, so section__TotalDisk becomes
     * TotalDisk, an appdata__ key goes into AppData, and anything else goes through keyMap.
     */
    private JSONObject map2json(Map<String, String> map, boolean isJavaCrashType) {
        JSONObject log = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            log.put("AppData", data);
        } catch (Exception e) {
            // With data null, both section__ and appdata__ entries are dropped, and fillJson skips
            // fields meant for AppData.
            data = null;
        }

        for (Map.Entry<String, String> entry: map.entrySet()) {
            String key = entry.getKey().trim();
            String val = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
                continue;
            }

            try {
                if (isJavaCrashType && key.equals("java stacktrace")) {
                    log.put("CrashMsg", entry.getValue());
                } else if (key.startsWith("section__") && key.length() > 9) {
                    if (null != data) {
                        log.put(key.substring(9), val.trim());
                    }
                } else if (key.startsWith("appdata__") && key.length() > 9) {
                    if (null != data) {
                        data.put(key.substring(9), val.trim());
                    }
                } else {
                    fillJson(log, data, key, val);
                }
            } catch (Exception e) {
                //ignore
            }
        }

        return log;
    }

    /**
     * Unknown section names are ignored. A field that is already set is never overwritten, so the
     * first entry seen for a JSON key wins.
     */
    private static void fillJson(JSONObject log, JSONObject data, String key, String val) {
        JsonInfo info = keyMap.get(key);
        if (null == info) {
            return;
        }

        if (info.inAppdata) {
            log = data;
        }
        if (null == log || log.has(info.key)) {
            return;
        }

        try {
            switch (info.type) {
                case STR:
                    log.put(info.key, val);
                    break;
                case STR_KB:
                    // Example: "2048 kB" becomes "2097152"; a value in any other format is stored
                    // as is.
                    if (val.endsWith(" kB")) {
                        val = "" + Long.parseLong(val.split(" ")[0]) * 1024;
                    }
                    log.put(info.key, val);
                    break;
                case STR_URL_ENC:
                    // The one-argument URLEncoder.encode uses the platform default encoding.
                    log.put(info.key, URLEncoder.encode(val));
                    break;
                case INT:
                    // A value that does not parse as an int is printed and the field is left
                    // unset.
                    log.put(info.key, Integer.parseInt(val));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the trimmed map value, else defaultValue1, else defaultValue2, else an empty string,
     * so the result is never null. Both defaults must be non-null because they are trimmed.
     */
    private String getMapValue(Map<String, String> map, String key, String defaultValue1, String defaultValue2) {
        String res;

        if (map.containsKey(key)) {
            res = map.get(key);
            if (null != res) res = res.trim();
        } else {
            res = null;
        }

        if (TextUtils.isEmpty(res)) {
            res = defaultValue1.trim();
        }

        if (TextUtils.isEmpty(res)) {
            res = defaultValue2.trim();
        }

        if (TextUtils.isEmpty(res)) { //default is empty
            res = "";
        }

        return res;
    }

    private DiskInfo getDiskInfo() {
        String totalDisk;
        String usedDisk;
        String totalSdcard;
        String usedSdcard;

        {
            // The long cast comes before the multiplication, so large volumes don't overflow an
            // int; 4096 B blocks × 1,000,000 blocks = 4,096,000,000, which exceeds
            // Integer.MAX_VALUE.
            StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
            long total = (long) sf.getBlockSize() * sf.getBlockCount();
            long avail = (long) sf.getBlockSize() * sf.getAvailableBlocks();
            long used = total - avail;

            totalDisk = "" + total;
            usedDisk = "" + used;
        }

        {
            // Same computation for external storage; used space is total minus the blocks
            // available to the app.
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long total = (long) sf.getBlockSize() * sf.getBlockCount();
            long avail = (long) sf.getBlockSize() * sf.getAvailableBlocks();
            long used = total - avail;

            totalSdcard = "" + total;
            usedSdcard = "" + used;
        }

        return new DiskInfo(totalDisk, usedDisk, totalSdcard, usedSdcard);
    }

    private String buildUrl(String logVer, String crpo, String pchv, String crplg, String crplgv, boolean isJavaCrash) {
        // The crash-type field is "0" for Java and "1" for native; the other values come from the
        // tombstone via getMapValue.
        NativeCrashStatistics statistics = new NativeCrashStatistics("5", "2", crpo, isJavaCrash ? "0" : "1",
                crplg,"", crplgv, pchv);
        return DeliverUtils.constructUrl(ctx, statistics, logVer);
    }

    private String buildUrl(String logVer, boolean isJavaCrash) {
        NativeCrashStatistics statistics = new NativeCrashStatistics("5", "0", params.getCrpo(),
                isJavaCrash ? "0" : "1", params.getCrplg(),"", params.getCrplgv(),
                CrashReporter.getInstance().getPatchVersion());
        return DeliverUtils.constructUrl(ctx, statistics, logVer);
    }

    /**
     * Posts a form body made of "msg=", the begin marker, the encoded log and the end marker. It
     * returns true only on HTTP 200; any exception is printed and yields false. The stream and
     * connection are closed in finally.
     */
    private boolean sendCrash(String host, String crashLogStr) {
        boolean result = false;

        OutputStream os = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(host);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            os = conn.getOutputStream();

            // getBytes() uses the platform default charset.
            os.write("msg=".getBytes());
            os.write("----------XCRASH_BEGIN----------".getBytes());
            os.write(DeliverUtils.encoding(crashLogStr).getBytes());
            os.write("----------XCRASH_END----------".getBytes());
            os.flush();

            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (Exception e) {
                    //ignore
                }
            }
            if (null != conn) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Prefers the last uploaded copy of the given type, then the last tombstone of that type in
     * TombstoneManager's list, and returns null when neither exists.
     */
    String getLastCrashFileName(boolean isJavaCrash) {
        File file = new File(logDir + "/" + (isJavaCrash ? LAST_JAVA_CRASH_NAME : LAST_NATIVE_CRASH_NAME));
        if (file.exists()) {
            return file.getAbsolutePath();
        }

        File[] files = isJavaCrash ? TombstoneManager.getJavaTombstones() : TombstoneManager.getNativeTombstones();
        if (files.length > 0) {
            return files[files.length - 1].getAbsolutePath();
        }

        return null;
    }
}
