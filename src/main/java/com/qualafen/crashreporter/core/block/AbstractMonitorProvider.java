package com.qualafen.crashreporter.core.block;

/**
 * A receiver of the main looper's dispatch events (BlockLoopMonitor): the start and end of each
 * message, each dispatched message (loop) and each message over the block threshold.
 */
public abstract class AbstractMonitorProvider {

    private volatile boolean enable;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public abstract void printingOnceStart(long startTimestamp, long startThreadTimestamp);

    public abstract void printingOnceEnd(long endTimestamp, long endThreadTimestamp);

    public abstract void notifyBlockEvent(long timeCost, long threadTimeCost);

    public abstract void notifyLoopEvent(long startTimestamp, long endTimestamp);
}
