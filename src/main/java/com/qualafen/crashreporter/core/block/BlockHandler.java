/*
 * Receives the callbacks of the main-thread message monitors and the app session monitor and
 * routes them to one BlockProvider and one FrozenFrameProvider, both built in init. Block events
 * go to BlockProvider for reporting, while frame costs, loop counts and foreground/background
 * transitions go to FrozenFrameProvider. The package-private getters expose BlockProvider's
 * settings to BlockLoopMonitor, so init must run before a monitor is built or any getter is
 * called; until then both provider fields are null.
 */
package com.qualafen.crashreporter.core.block;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.qualafen.crashreporter.generic.CrashReportParams;
import com.qualafen.crashreporter.utils.DebugLog;

public class BlockHandler implements BlockMonitorProvider.BlockListener, FrozenMonitorProvider.FrozenListener, IAppSessionListener {

    public static final String TAG = "BlockHandler";

    private BlockProvider blockProvider;
    private FrozenFrameProvider frozenFrameProvider;
    private static BlockHandler sInstance;

    private BlockHandler() {
    }

    /**
     * Lazily creates the single shared instance on first call, so later calls return that same
     * object.
     */
    public static BlockHandler getInstance() {
        if (sInstance == null) {
            sInstance = new BlockHandler();
        }
        return sInstance;
    }

    public void init(Context context, String curProcessName, CrashReportParams params) {
        blockProvider = new BlockProvider(context, curProcessName, params);
        frozenFrameProvider = new FrozenFrameProvider(context, curProcessName, params);
        // Only an Application can be attached to the session monitor; with any other context the
        // providers are still built, but this handler is not registered for foreground/background
        // callbacks.
        if (context instanceof Application) {
            AppSessionMonitor.getInstance().attach((Application) context);
            AppSessionMonitor.getInstance().setAppSessionListener(this);
        } else {
            DebugLog.e(TAG, "context is not application");
        }
    }

    BlockSampler getBlockSampler() {
        return blockProvider.getBlockSampler();
    }

    boolean isNeedSamplerBlock() {
        return blockProvider.isNeedSampler();
    }

    boolean isNeedSamplerFrozenFrame() {
        return frozenFrameProvider.isNeedSampler();
    }


    long getSampleDelay() {
        return blockProvider.getSampleDelay();
    }

    long getBlockThresholdMillis() {
        return blockProvider.getBlockThresholdMillis();
    }

    @Override
    public void onBlockEvent(long timeCost, long cpuTimeCost) {//这个就是block的回调
        DebugLog.w(TAG, "onBlockEvent timeCost = " + timeCost + " threadTimeCost = " + cpuTimeCost);
        // The swap matches the parameter order of BlockProvider.onBlockEvent(cpuTimeCost,
        // timeCost); e.g. a 600 ms dispatch using 120 ms of thread time arrives as (600, 120) and
        // is passed on as (120, 600).
        blockProvider.onBlockEvent(cpuTimeCost, timeCost);
    }

    @Override
    public void onFrozenEvent(long frameCost, long threadFrameCost) {
        // Only the wall-clock frame cost is recorded; threadFrameCost is not used.
        frozenFrameProvider.updateData(frameCost);
    }

    @Override
    public void onFrozenLoopEvent(long startTime, long startThreadTime) {//这个就是loop主循环发出的回调
        logInfo("onFrozenLoopEvent");
        frozenFrameProvider.addFrameCount();//这里设置计数器
    }

    @Override
    public void onForegroundToBackground(Activity activity) {
        logInfo("onForegroundToBackground");
        frozenFrameProvider.backupFrameData();
    }

    @Override
    public void onBackgroundToForeground(Activity activity, Boolean hasForeground) {
        logInfo("onBackgroundToForeground");
        frozenFrameProvider.postFrameData(hasForeground);
    }

    private void logInfo(String msg) {
        DebugLog.log(TAG, "BlockHandler:" + msg);
    }
}
