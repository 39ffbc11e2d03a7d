/*
 * Makes four single-thread executors on first use, for scheduling, high-priority scheduling,
 * sending and store upkeep, so each queue runs its tasks in order. Every method that creates or
 * uses one is synchronized on the class. A factory set by the app makes them; else they are daemon
 * threads named after their queue. Executors are created once and kept, so a factory set later
 * affects only queues not yet created.
 */
package org.velreren.android.pingback.internal.executor;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.executor.PingbackExecutorFactory;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.sender.SenderCallback;
import org.velreren.android.pingback.internal.sender.SenderFactory;

/**
 * Pingback's threads, one each for the scheduling, the high-priority scheduling, the sending and
 * the store's upkeep, each running its tasks in order. An executor factory set by the app makes
 * them; else they are daemon threads.
 */
public final class PingbackExecutorUtil {
    private static volatile PingbackExecutorFactory sFactory;
    private static volatile PingbackDataSource sDataSource;
    private static volatile PingbackDataSource sMmkvDataSource;
    /**
     * Not volatile; read and written only inside the synchronized methods.
     */
    private static ExecutorService sSchedule;
    private static ExecutorService sHighPriority;
    private static ExecutorService sSend;
    private static ExecutorService sMisc;

    private PingbackExecutorUtil() {
    }

    public static void setExecutorFactory(PingbackExecutorFactory factory) {
        sFactory = factory;
    }

    public static void setDataSource(PingbackDataSource dataSource) {
        sDataSource = dataSource;
    }

    public static void setMmkvDataSource(PingbackDataSource dataSource) {
        sMmkvDataSource = dataSource;
    }

    private static ExecutorService create(final String name) {
        PingbackExecutorFactory factory = sFactory;
        if (factory != null) {
            return factory.createSingleThreadExecutor(name);
        }
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            // Daemon threads do not keep the VM from exiting.
            thread.setDaemon(true);
            return thread;
        });
    }

    public static void post(Runnable task) {
        post(task, false);
    }

    public static synchronized void post(Runnable task, boolean highPriority) {
        if (highPriority) {
            sHighPriority = sHighPriority != null ? sHighPriority : create("pb-schedule-high");
            sHighPriority.execute(task);
        } else {
            sSchedule = sSchedule != null ? sSchedule : create("pb-schedule");
            sSchedule.execute(task);
        }
    }

    public static synchronized void executeMiscTasks(Runnable task) {
        sMisc = sMisc != null ? sMisc : create("pb-misc");
        sMisc.execute(task);
    }

    public static synchronized void sendPingbacks(final List<Pingback> pingbacks, final SenderCallback callback) {
        sSend = sSend != null ? sSend : create("pb-send");
        // The list and callback are captured by reference and used later on pb-send, so changes
        // the caller makes to the list before then are seen by the send.
        sSend.execute(() -> SenderFactory.send(pingbacks, callback));
    }

    /**
     * Saves the pingback in the store given, or else the one set here.
     */
    public static void savePingback(final Pingback pingback, final PingbackDataSource dataSource) {
        executeMiscTasks(() -> {
            // The store is chosen when the task runs, not when queued; with both null the task
            // throws on the misc thread.
            PingbackDataSource target = dataSource != null ? dataSource : sDataSource;
            long id = target.saveOrUpdateOne(pingback);
            // A result of 0 or less means nothing was saved, as with the MMKV store, and the
            // pingback's id is left as it was.
            if (id > 0) {
                pingback.setId(id);
            }
        });
    }
}
