package com.qualafen.crashreporter.core.block;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Takes samples on the block monitor's thread: start(delay) samples once after delay (and then
 * every sampleInterval ms if that is above 0) until stop().
 */
abstract class AbstractSampler {

    /** The block monitor's own thread: sampling and block reports run on it, in order. */
    static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "BlockMonitor");
        thread.setDaemon(true);
        return thread;
    });

    protected ISamplerStrategy mSamplerStrategy;
    private final long sampleInterval;
    private ScheduledFuture<?> sampling;

    AbstractSampler(long sampleInterval) {
        this.sampleInterval = sampleInterval;
    }

    ISamplerStrategy getSamplerStrategy() {
        return mSamplerStrategy;
    }

    synchronized void start(long delay) {
        stop();
        sampling = sampleInterval > 0
                ? worker.scheduleWithFixedDelay(this::doSample, delay, sampleInterval, TimeUnit.MILLISECONDS)
                : worker.schedule(this::doSample, delay, TimeUnit.MILLISECONDS);
    }

    synchronized void stop() {
        if (sampling != null) {
            sampling.cancel(false);
            sampling = null;
        }
    }

    protected abstract void doSample();
}
