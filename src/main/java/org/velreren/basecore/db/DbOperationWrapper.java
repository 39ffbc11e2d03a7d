/*
 * Tasks are held in PENDING until start opens one daemon thread, which then runs the backlog and
 * every later task in the order received. Both entry points lock the class, so a task added while
 * start runs cannot get ahead of the backlog. A RuntimeException from a task is logged and
 * dropped, so the tasks after it still run.
 */
package org.velreren.basecore.db;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's database operations one after another on the database thread. Operations added
 * before the database is ready (EndRegister) wait and then run in order.
 */
public class DbOperationWrapper {
    private static final String TAG = "DbOperationWrapper";
    private static final List<AbstractTask> PENDING = new ArrayList<>();
    private static ExecutorService sExecutor;

    private DbOperationWrapper() {
    }

    public static synchronized void addDBTask(AbstractTask task) {
        if (sExecutor == null) {
            PENDING.add(task);
        } else {
            sExecutor.execute(() -> run(task));
        }
    }

    static synchronized void start() {
        if (sExecutor == null) {
            // A single thread keeps tasks serial, and as a daemon it does not keep the process
            // alive.
            sExecutor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "DbOperation");
                t.setDaemon(true);
                return t;
            });
            for (AbstractTask task : PENDING) {
                sExecutor.execute(() -> run(task));
            }
            PENDING.clear();
        }
    }

    private static void run(AbstractTask task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Log.e(TAG, "database task failed", e);
        }
    }
}
