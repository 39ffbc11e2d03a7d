/*
 * Measures how long each main-thread message dispatch takes by acting as a Looper Printer, which
 * the Looper calls once before and once after dispatching each message. println alternates between
 * start and end on mPrintingStarted, so the two calls for one message must arrive as a pair. Each
 * start and end is fanned out to a BlockMonitorProvider and a FrozenMonitorProvider; at every end
 * a loop event is sent, and a block event is sent as well when the wall-clock duration exceeds the
 * threshold and passes the isDirty filter.
 */
package com.qualafen.crashreporter.core.block;

import android.os.SystemClock;
import android.util.Printer;

/**
 * 主线程Looper的消息打印器：记录每条消息分发的耗时，
 * 并向Block和Frozen监控分发开始、结束、Loop和Block事件
 */
public final class BlockLoopMonitor extends AbstractMonitorProvider implements Printer {
    private static final String TAG = "BlockLoopMonitor";
    /**
     * True between the start call and the end call of one dispatch; the two timestamps below
     * belong to that start.
     */
    private boolean mPrintingStarted;
    private long mStartTimestamp;
    private long mStartThreadTimestamp;

    private long mBlockThresholdMillis;

    private BlockMonitorProvider blockMonitorProvider;
    private FrozenMonitorProvider frozenMonitorProvider;


    public BlockLoopMonitor() {
        // Takes both listeners and the threshold from the BlockHandler singleton, so
        // BlockHandler.init must have run first.
        this(BlockHandler.getInstance(), BlockHandler.getInstance(), BlockHandler.getInstance().getBlockThresholdMillis());
    }

    public BlockLoopMonitor(BlockMonitorProvider.BlockListener blockListener, FrozenMonitorProvider.FrozenListener frozenListener, long blockThresholdMillis) {
        mBlockThresholdMillis = blockThresholdMillis;
        blockMonitorProvider = new BlockMonitorProvider(blockListener);
        frozenMonitorProvider = new FrozenMonitorProvider(frozenListener);

        // The enable flags are read from the BlockHandler singleton even when other listeners are
        // passed in.
        useBlockMonitor(BlockHandler.getInstance().isNeedSamplerBlock());

        useFrozenMonitor(BlockHandler.getInstance().isNeedSamplerFrozenFrame());
    }

    @Override
    public void println(String x) {
        // With both monitors disabled the call returns before toggling mPrintingStarted, so the
        // start/end pairing is left unchanged.
        if (!blockMonitorProvider.isEnable() && !frozenMonitorProvider.isEnable()) {
            return;
        }

        if (!mPrintingStarted) {
            mStartTimestamp = System.currentTimeMillis();
            mStartThreadTimestamp = SystemClock.currentThreadTimeMillis();
            mPrintingStarted = true;
            printingOnceStart(mStartTimestamp, mStartThreadTimestamp);
        } else {
            mPrintingStarted = false;
            final long endTime = System.currentTimeMillis();
            notifyLoopEvent(endTime);
            // With a 500 ms threshold, a dispatch started at 1000 and ended at 1600 lasts 600 ms
            // and counts as a block; one lasting exactly 500 ms does not.
            if (isBlock(endTime)) {
                notifyBlockEvent(endTime);
            }
            printingOnceEnd(endTime, endTime);
        }
    }

    /**
     * 判断是否发生Block
     *
     * @param nowTime 当前时间
     * @return true 代表block，需要告警处理
     */
    private boolean isBlock(long nowTime) {
        return nowTime - mStartTimestamp > mBlockThresholdMillis;
    }

    /**
     * 发送 Block Event
     *
     * @param nowTime 当前时间
     */
    private void notifyBlockEvent(long nowTime) {
        // Thread time is the CPU time of the calling main thread, so its difference shows how much
        // of the wall-clock duration the thread actually ran.
        long threadTimeMillis = SystemClock.currentThreadTimeMillis();
        final long timeCost = nowTime - mStartTimestamp;
        final long threadTimeCost = threadTimeMillis - mStartThreadTimestamp;
        if (isDirty(timeCost, threadTimeCost)) {
            return;
        }
        notifyBlockEvent(timeCost, threadTimeCost);
    }

    /**
     * 发送Loop Event：主循环的event
     *
     * @param nowTime 当前时间
     */
    private void notifyLoopEvent(long nowTime) {
        notifyLoopEvent(mStartTimestamp, nowTime);
    }

    /**
     * 使用Block Monitor
     *
     * @param enable
     */
    private void useBlockMonitor(boolean enable) {
        blockMonitorProvider.setEnable(enable);
    }

    /**
     * 使用Frozen Monitor
     *
     * @param enalbe
     */
    private void useFrozenMonitor(boolean enalbe) {
        frozenMonitorProvider.setEnable(enalbe);
    }

    @Override
    public void printingOnceStart(long startTimestamp, long startThreadTimestamp) {
        blockMonitorProvider.printingOnceStart(startTimestamp, startThreadTimestamp);
        frozenMonitorProvider.printingOnceStart(startTimestamp, startThreadTimestamp);
    }

    @Override
    public void printingOnceEnd(long endTimestamp, long endThreadTimestamp) {
        blockMonitorProvider.printingOnceEnd(endTimestamp, endThreadTimestamp);
        frozenMonitorProvider.printingOnceEnd(endTimestamp, endThreadTimestamp);
    }

    @Override
    public void notifyBlockEvent(long timeCost, long threadTimeCost) {
        blockMonitorProvider.notifyBlockEvent(timeCost, threadTimeCost);
        frozenMonitorProvider.notifyBlockEvent(timeCost, threadTimeCost);
    }

    @Override
    public void notifyLoopEvent(long startTimestamp, long endTimestamp) {
        blockMonitorProvider.notifyLoopEvent(startTimestamp, endTimestamp);
        frozenMonitorProvider.notifyLoopEvent(startTimestamp, endTimestamp);
    }

    private boolean isDirty(long timeCost, long threadTimeCost) {
        // Drops samples with under 10 ms of thread time or over 10000 ms of either cost; e.g. 600
        // ms wall time with 5 ms thread time is dropped, while 600 ms with 120 ms is reported.
        return threadTimeCost < 10 || timeCost > 10000 || threadTimeCost > 10000;
    }
}
