/*
 * Splits module registration for one process into four parts: three run on pool threads and one on
 * the calling thread. The caller then waits a bounded time for the pool parts.
 */
package org.velreren.video.module;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.velreren.video.module.utils.ThreadUtils;

public class GlobalModuleAutoRegister {

    public static void registerModules(Context app, String processName) {
    }

    public static void registerModulesAsync(final Context app, final String processName) {
        // One count per pool task; the caller's own part is not counted.
        final CountDownLatch latch = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            // Copies the loop index so each task keeps its own value.
            final int num = i;
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (num) {
                            case 0:
                                registerModulesStub1(app, processName);
                                break;
                            case 1:
                                registerModulesStub2(app, processName);
                                break;
                            case 2:
                                registerModulesStub3(app, processName);
                                break;
                            default:
                                //nothing
                                break;
                        }
                    } finally {
                        // Counting down in finally lets the wait end even when a part throws.
                        latch.countDown();
                    }
                }
            }, "mm-register-thread#" + i);
        }

        // Runs on the calling thread while the pool tasks run.
        registerModulesStub0(app, processName);

        try {
            // Waits at most 600 ms; unfinished tasks keep running after return.
            latch.await(600, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void registerModulesStub0(Context app, String processName) {

    }

    private static void registerModulesStub1(Context app, String processName) {

    }

    private static void registerModulesStub2(Context app, String processName) {

    }

    private static void registerModulesStub3(Context app, String processName) {

    }
}
