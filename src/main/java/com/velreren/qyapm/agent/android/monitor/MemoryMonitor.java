/*
 * Samples process memory figures from a native library on a fixed schedule and queues each
 * positive figure as a MemoryStats record. Callers use the shared instance and call registerNative
 * to load and initialize native tracking, then start, which schedules a task on a single-thread
 * executor. The task does nothing until registration succeeds. isEnabled decides once per
 * instance, from QyApm switches and a user sampling rate, whether the monitor runs at all. Each
 * tick applies a second, post sampling draw. Any failure turns QyApm's memory monitor switch off,
 * which stops later ticks outside debug mode.
 */
package com.velreren.qyapm.agent.android.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.jni.NativeLoader;
import com.velreren.qyapm.agent.android.jni.NativeMemoryMonitor;
import com.velreren.qyapm.agent.android.logging.AgentLog;
import com.velreren.qyapm.agent.android.utils.TaskQueue;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
 * periodically collects memory stats of the current process from native code
 */
public class MemoryMonitor {

    private boolean  isStarted = false;
    private boolean  isRegistered = false;
    /**
     * Caches the enable decision from the first isEnabled call, so the random sampling draw
     * happens only once per instance.
     */
    private int isEnabled = -1; // -1:null, 1:true, 0:false

    private ScheduledThreadPoolExecutor scheduledExecutor;

    private Random random = new Random(); // to determine the sampling_rate
    /**
     * Seconds attached to each record. It starts at the initial delay, 10 in release and 1 in
     * debug, and grows by the period only after ticks that reach the end of run.
     */
    private long timePoint = 0;  // sampling_time point
    private String processName = null;

    public MemoryMonitor() {
        // One worker thread, so ticks never overlap and timePoint is only touched from that
        // thread.
        this.scheduledExecutor = new ScheduledThreadPoolExecutor(1);
    }

    public MemoryMonitor(String processName) {
        this.scheduledExecutor = new ScheduledThreadPoolExecutor(1);
        this.processName = processName;
    }

    private static class MemoryMonitorHolder {
        /**
         * Built on the first getInstance call with no process name, so start looks the name up.
         */
        private static final MemoryMonitor instance = new MemoryMonitor();
    }

    public static MemoryMonitor getInstance() {
        // singleton mode
        return MemoryMonitorHolder.instance;
    }

    /**
     * Returns the name of the running-process entry whose pid matches this process. If none
     * matches or any error occurs, including a missing context, it returns null.
     */
    public static String getProcessName() {
        try {
            int pid = Process.myPid();

            Context context = QyApm.getContext();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }


    public synchronized boolean isRegistered() {
        return isRegistered;
    }

    public synchronized boolean isEnabled() {
        // Debug mode always enables. Otherwise a rate of 0 disables outright, and a draw in [0,
        // base) must fall below the rate. With rate 10 and base 100, draws 0 to 9 enable, about
        // one instance in ten.
        if (isEnabled < 0) {
            // control by the switches and the user sampling rate
            if (!QyApm.isDebug() && (!QyApm.isStarted()
                    || !QyApm.isQyapmSwitch()
                    || !QyApm.isMemMonitorSwitch()
                    || QyApm.getMemMonitorUserSamplingRate() == 0
                    || random.nextInt(QyApm.getMemMonitorUserSamplingRateBase()) >= QyApm.getMemMonitorUserSamplingRate()))
            {
                isEnabled = 0;
            } else {
                isEnabled = 1;
            }
        }

        return isEnabled == 1;
    }


    /**
     * first step, registers the native memory monitor, call once before start only.
     */
    public synchronized boolean registerNative(int delay) {
        try {
            AgentLog.debug("[mem_monitor]: register ..");

            // When sampling rejects this instance, the native library is never loaded.
            if (!isEnabled()) {
                return false;
            }

            // load the native library
            if (!NativeLoader.load()) {
                return false;
            }

            // open the memstats
            boolean status = NativeMemoryMonitor.init(delay);
            if (!status) {
                return false;
            }

            isRegistered = true;
            AgentLog.debug("[mem_monitor]: register ok!");

            return true;

        } catch (Throwable t) {
            t.printStackTrace();
            // Catching Throwable also covers native link errors; any failure here switches the
            // memory monitor off for the whole agent.
            QyApm.setMemMonitorSwitch(false);
        }

        return false;
    }

    /**
     * Start periodic sampling. registerNative must be called first.
     */
    public void start() {

        if (!isEnabled()) {
            return;
        }

        // A second call returns here, so only one periodic task is ever scheduled per instance.
        if (isStarted) {
            return;
        }

        AgentLog.debug("[mem_monitor]: start");
        if (processName == null) {
            // May still be null if the process is not listed; records then carry a null name.
            processName = getProcessName();
        }

        // The initial delay is 1 s in debug and 10 s in release, and the period is 10 s or 60 s.
        // These match the timePoint start and step, so release records read 10, 70, 130 and so on.
        scheduledExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {

                // first sample point matches the initial delay in seconds
                if (timePoint == 0) {
                    timePoint = QyApm.isDebug() ? 1 : 10;
                }

                try {
                    // Returning here also skips the timePoint increment at the end of run, so
                    // skipped ticks do not advance the recorded time.
                    if ( !isRegistered() ) {
                        return;
                    }

                    // for sampling_rate, set 0 for no sample_points
                    if (!QyApm.isDebug() && (!QyApm.isStarted()
                            || !QyApm.isQyapmSwitch()
                            || !QyApm.isMemMonitorSwitch()
                            || QyApm.getMemMonitorPostSamplingRate() == 0
                            || random.nextInt(QyApm.getMemMonitorPostSamplingRateBase()) >= QyApm.getMemMonitorPostSamplingRate())
                    ) {
                        return;
                    }


                    AgentLog.debug("================================= memstats ================================");

                    // from native code, one "name:value" per line
                    String memstats = NativeMemoryMonitor.dump();
                    if (memstats != null) {
                        // Each line must split into exactly two parts on ':', so a line like
                        // "heap:2048" yields name heap and value 2048. A non-numeric value throws
                        // and is handled in the catch below, and values of zero or less are
                        // dropped.
                        String[] memLines = memstats.split("\n");
                        for (String memline : memLines) {
                            String[] fields = memline.split(":");
                            if (fields != null && fields.length == 2) {
                                long value = Long.parseLong(fields[1]);
                                if (value > 0) {
                                    AgentLog.debug( fields[0] + ": " + value);

                                    //send to  cache
                                    TaskQueue.getInstance().queue(new MemoryStats(processName,
                                            fields[0],
                                            value,
                                            timePoint)); // second
                                }
                            }
                        }

                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                    // Catching here keeps the scheduled task alive, because a periodic task that
                    // throws is not run again by the executor.
                    QyApm.setMemMonitorSwitch(false);
                }

                // 60 second for release, 10 second for debug
                timePoint += QyApm.isDebug() ? 10 : 60;

            }
        }, QyApm.isDebug() ? (1 * 1000) : (10 * 1000),
           QyApm.isDebug() ? (10 * 1000) : (60 * 1000),
                TimeUnit.MILLISECONDS);

        // Set only after scheduling, so a start call that returned early because the monitor was
        // disabled can schedule the task later.
        isStarted = true;
    }

}
