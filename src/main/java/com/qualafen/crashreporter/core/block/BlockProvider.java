/*
 * Holds the block-reporting configuration taken from CrashReportParams and owns the BlockSampler
 * that captures main-thread stacks. When BlockHandler forwards a block event, the sampler's latest
 * JSON is enriched with both time costs and common parameters, then posted gzip-compressed, but
 * only over Wi-Fi or Ethernet. It also derives the sampling delay from the block threshold for the
 * monitor code.
 */
package com.qualafen.crashreporter.core.block;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.qualafen.crashreporter.CrashReporter;
import com.qualafen.crashreporter.bean.BlockStatistics;
import com.qualafen.crashreporter.generic.CrashReportParams;
import com.qualafen.crashreporter.utils.DebugLog;
import com.qualafen.crashreporter.utils.DeliverUtils;
import com.qualafen.crashreporter.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class BlockProvider {
    private final static String TAG = "BlockProvider";

    private Context mContext;
    private CrashReportParams mParams;
    private BlockSampler mBlockSampler;
    /**
     * The 500 ms initializer is always overwritten by the constructor with the configured
     * threshold.
     */
    private long mBlockThresholdMillis = 500L;

    BlockProvider(Context context, String curProcessName, CrashReportParams params) {
        logInfo("init BlockProvider");

        this.mParams = params;
        // Keeps an application-level context for later reporting; the sampler below receives the
        // context exactly as passed in.
        if (context instanceof Application) {
            this.mContext = context;
        } else {
            this.mContext = context.getApplicationContext();
        }

        // Any nonzero switch value turns block sampling on; the rate string then decides, once,
        // whether this process samples.
        boolean blockSwitch = params.getBlockSwitch() != 0;
        mBlockThresholdMillis = params.getBlockThresholdMills();
        BlockSamplerStrategy blockSamplerStrategy = new BlockSamplerStrategy(blockSwitch, params.getBlockSamplerRate());
        mBlockSampler = new BlockSampler(//这里构建sampler了
                context,
                curProcessName,
                Looper.getMainLooper().getThread(),
                params,
                blockSamplerStrategy
        );

    }

    void onBlockEvent(long cpuTimeCost, long timeCost) {
        logInfo("onBlockEvent");
        // The JSON is the sampler's own most recent sample object, so the fields added below are
        // written into it; it is null when no sample has been taken yet, and then nothing is sent.
        JSONObject json = getBlockSampler().getBlockJson();
        if (json != null) {
            String patchVersion = CrashReporter.getInstance().getPatchVersion();
            String crpo = mParams.getCrpo();
            String crplg = mParams.getCrplg();
            BlockStatistics statistics = new BlockStatistics(crpo, crplg, "", patchVersion);
            String url = DeliverUtils.constructUrl(mContext, statistics);
            try {
                json.put("ttcost", cpuTimeCost);
                json.put("tcost", timeCost);
                DeliverUtils.addMirrorPublicParamsToBody(mContext, json, statistics);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            boolean result = postData(json, url);
            logInfo("postBlockReport result: " + result);
        }
    }

    private boolean postData(JSONObject json, String url) {
        if (mContext == null) {
            logInfo("BlockHandler not initialized");
            return false;
        }
        // Reports raised while not on Wi-Fi or Ethernet are neither sent nor kept here.
        if (!NetworkUtil.isWifiOrEthernetOn(mContext)) {
            logInfo("Send BlockReport: not in wifi or ethernet status");
            return false;
        }
        return DeliverUtils.postWithGzip(json, url);
    }

    long getSampleDelay() {
        // 80% of the threshold, truncated toward zero: 500 ms gives 400 and 333 ms gives 266.
        long delay = (long) (mBlockThresholdMillis * 0.8F);
        logInfo("getSampleDelay=" + delay);
        return delay;
    }

    long getBlockThresholdMillis() {
        logInfo("getBlockThresholdMillis=" + mBlockThresholdMillis);
        return mBlockThresholdMillis;
    }

    BlockSampler getBlockSampler() {
        return mBlockSampler;
    }

    private void logInfo(String msg) {
        DebugLog.log(TAG, "BlockProvider:" + msg);
    }

    boolean isNeedSampler() {
        return mBlockSampler.getSamplerStrategy().isNeedSampler();
    }
}
