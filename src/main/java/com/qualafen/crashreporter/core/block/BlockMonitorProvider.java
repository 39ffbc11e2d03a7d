package com.qualafen.crashreporter.core.block;

/**
 * While enabled: samples the main thread once a message has run for the sample delay, and hands
 * each block to the listener on the block monitor's thread (after the sample).
 */
public class BlockMonitorProvider extends AbstractMonitorProvider {

    public interface BlockListener {
        void onBlockEvent(long timeCost, long cpuTimeCost);
    }

    private final BlockListener listener;

    public BlockMonitorProvider(BlockListener listener) {
        this.listener = listener;
    }

    @Override
    public void printingOnceStart(long startTimestamp, long startThreadTimestamp) {
        if (isEnable()) {
            BlockHandler.getInstance().getBlockSampler().start(BlockHandler.getInstance().getSampleDelay());
        }
    }

    @Override
    public void printingOnceEnd(long endTimestamp, long endThreadTimestamp) {
        if (isEnable()) {
            BlockHandler.getInstance().getBlockSampler().stop();
        }
    }

    @Override
    public void notifyBlockEvent(long timeCost, long threadTimeCost) {
        if (isEnable()) {
            AbstractSampler.worker.execute(() -> listener.onBlockEvent(timeCost, threadTimeCost));
        }
    }

    @Override
    public void notifyLoopEvent(long startTimestamp, long endTimestamp) {
    }
}
