package com.iqiyi.hcim.core.im;

import com.iqiyi.hcim.connector.Connector;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Restarts the connection to the IM server: the first restart at once, repeated ones after 1, 2,
 * 4 ... at most 64 s, until a login succeeds and resets the count. One restart waits at a time.
 */
public enum HCRestart {
    INSTANCE;

    private final AtomicInteger repeatCount = new AtomicInteger();
    private final AtomicBoolean pending = new AtomicBoolean();

    public void resetRepeatCount() {
        repeatCount.set(0);
    }

    public void asyncRestart() {
        if (!pending.compareAndSet(false, true)) {
            return;
        }
        int repeat = repeatCount.getAndIncrement();
        long delay = repeat == 0 ? 0 : Math.min(1L << Math.min(repeat - 1, 6), 64);
        HCSDK.INSTANCE.getScheduledExecutor().schedule(new Runnable() {
            @Override
            public void run() {
                pending.set(false);
                Connector.INSTANCE.reconnect();
            }
        }, delay, TimeUnit.SECONDS);
    }
}
