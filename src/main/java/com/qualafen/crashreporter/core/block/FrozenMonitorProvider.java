/*
 * Forwards the main looper's dispatch events to a FrozenListener while enabled. printingOnceStart
 * keeps the message's thread-time start, and notifyLoopEvent hands the listener the wall start
 * together with that kept value. notifyBlockEvent passes over-threshold costs straight through.
 * Listener calls run on the caller's thread, with no hop to the worker.
 */
package com.qualafen.crashreporter.core.block;

/**
 * While enabled: tells the listener of each dispatched message (a frame) and of each one over the
 * block threshold (a frozen frame).
 */
public class FrozenMonitorProvider extends AbstractMonitorProvider {

    public interface FrozenListener {
        void onFrozenEvent(long frameCost, long threadFrameCost);

        void onFrozenLoopEvent(long startTime, long startThreadTime);
    }

    private final FrozenListener listener;
    private long startThreadTimestamp;

    public FrozenMonitorProvider(FrozenListener listener) {
        this.listener = listener;
    }

    @Override
    public void printingOnceStart(long startTimestamp, long startThreadTimestamp) {
        // Kept whether or not enabled, so the next loop event reads this message's value.
        this.startThreadTimestamp = startThreadTimestamp;
    }

    @Override
    public void printingOnceEnd(long endTimestamp, long endThreadTimestamp) {
    }

    @Override
    public void notifyBlockEvent(long timeCost, long threadTimeCost) {
        if (isEnable()) {
            listener.onFrozenEvent(timeCost, threadTimeCost);
        }
    }

    @Override
    public void notifyLoopEvent(long startTimestamp, long endTimestamp) {
        if (isEnable()) {
            listener.onFrozenLoopEvent(startTimestamp, startThreadTimestamp);
        }
    }
}
