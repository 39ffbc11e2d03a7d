package org.velreren.video.module;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GlobalModuleAutoRegisterTest {

    @Test
    public void asyncRegistrationWaitsOnlyForItsThreeWorkers() {
        long start = System.nanoTime();
        GlobalModuleAutoRegister.registerModulesAsync(null, "main");
        // with a worker that never ran, the wait would last its whole 600 ms
        assertTrue((System.nanoTime() - start) / 1_000_000 < 500);
    }
}
