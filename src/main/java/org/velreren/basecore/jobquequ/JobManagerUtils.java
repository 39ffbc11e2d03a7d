package org.velreren.basecore.jobquequ;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background jobs, run off the main thread in the order posted.
 */
public class JobManagerUtils {
    private static final ExecutorService JOBS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "JobManager");
        t.setDaemon(true);
        return t;
    });

    private JobManagerUtils() {
    }

    public static void postRunnable(final Runnable job, final String jobName) {
        JOBS.execute(() -> {
            Thread.currentThread().setName("JobManager-" + jobName);
            job.run();
        });
    }
}
