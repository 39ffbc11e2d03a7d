/*
 * Decides once, at construction, whether block sampling runs in this process: the switch must be
 * on and SamplerUtils.isSampler must accept the rate parsed from the configuration string. The
 * result is cached and does not change afterwards.
 */
package com.qualafen.crashreporter.core.block;

import com.qualafen.crashreporter.utils.DebugLog;
import com.qualafen.crashreporter.utils.SamplerUtils;

public class BlockSamplerStrategy implements ISamplerStrategy {
    private static final String TAG = "BlockSamplerStrategy";

    //判断是否开启block sampler
    private final boolean mIsSamplerOpen;
    //判断数据是否需要采样
    private final boolean mIsNeedSampler;

    private int mBlockRate = 1;
    private int mBlockRateBase = 10000;

    //开启策略
    public BlockSamplerStrategy(boolean switchStatus, String rate) {
        this.mIsSamplerOpen = switchStatus;
        // If parsing throws, the defaults 1 and 10000 stay in place and the error is only printed.
        try {
            int[] arr = SamplerUtils.analysisDecimal(rate);
            mBlockRate = arr[0];
            mBlockRateBase = arr[1];
        } catch (Throwable t) {
            t.printStackTrace();
        }
        mIsNeedSampler = isSamplerOpen() && SamplerUtils.isSampler(mBlockRate, mBlockRateBase);
        DebugLog.d(TAG, "IsNeedSampler = " + mIsNeedSampler);
    }

    @Override
    public boolean isNeedSampler() {
        return this.mIsNeedSampler;
    }

    @Override
    public boolean isSamplerOpen() {
        return this.mIsSamplerOpen;
    }
}
