package com.qualafen.crashreporter.core.block;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualafen.crashreporter.CrashReporter;
import com.qualafen.crashreporter.bean.BlockStatistics;
import com.qualafen.crashreporter.generic.CrashReportParams;
import com.qualafen.crashreporter.utils.DebugLog;
import com.qualafen.crashreporter.utils.DeliverUtils;
import com.qualafen.crashreporter.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frozen-frame stats of the app's foreground sessions: the messages the main looper dispatched
 * (frames) and those over the block threshold (frozen frames, with their time). Going to the
 * background adds the session's stats to those kept in preferences; coming to the foreground sends
 * the kept stats (of this process or an earlier one) to the crash-report server, on Wi-Fi or
 * Ethernet, and forgets them once it took them.
 */
class FrozenFrameProvider {

    private static final String TAG = "FrozenFrameProvider";

    private final Context context;
    private final String processName;
    private final CrashReportParams params;
    private final ISamplerStrategy samplerStrategy;
    private long frames;
    private long frozenFrames;
    private long frozenCost;

    FrozenFrameProvider(Context context, String processName, CrashReportParams params) {
        this.context = context.getApplicationContext();
        this.processName = processName;
        this.params = params;
        this.samplerStrategy = new BlockSamplerStrategy(params.getBlockSwitch() != 0, params.getBlockSamplerRate());
    }

    boolean isNeedSampler() {
        return samplerStrategy.isNeedSampler();
    }

    synchronized void addFrameCount() {
        frames++;
    }

    synchronized void updateData(long frameCost) {
        frozenFrames++;
        frozenCost += frameCost;
    }

    synchronized void backupFrameData() {
        SharedPreferences kept = preferences();
        kept.edit().putLong("frames", kept.getLong("frames", 0) + frames)
                .putLong("frozenFrames", kept.getLong("frozenFrames", 0) + frozenFrames)
                .putLong("frozenCost", kept.getLong("frozenCost", 0) + frozenCost)
                .commit();
        frames = 0;
        frozenFrames = 0;
        frozenCost = 0;
    }

    synchronized void postFrameData(Boolean hasForeground) {
        SharedPreferences kept = preferences();
        if (kept.getLong("frames", 0) == 0) {
            return;
        }
        BlockStatistics statistics = new BlockStatistics(params.getCrpo(), params.getCrplg(), "",
                CrashReporter.getInstance().getPatchVersion());
        String url = DeliverUtils.constructFrozenFrameUrl(context, statistics);
        // The kept stats are read on the worker, which runs one post at a time, so a post queued
        // behind another never sends again, or takes off again, what that one took.
        AbstractSampler.worker.execute(() -> {
            long sentFrames;
            long sentFrozenFrames;
            long sentFrozenCost;
            synchronized (FrozenFrameProvider.this) {
                sentFrames = kept.getLong("frames", 0);
                sentFrozenFrames = kept.getLong("frozenFrames", 0);
                sentFrozenCost = kept.getLong("frozenCost", 0);
            }
            if (sentFrames == 0) {
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("pname", processName);
                json.put("frames", sentFrames);
                json.put("frozenFrames", sentFrozenFrames);
                json.put("frozenCost", sentFrozenCost);
                DeliverUtils.addMirrorPublicParamsToBody(context, json, statistics);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            boolean sent = NetworkUtil.isWifiOrEthernetOn(context) && DeliverUtils.postWithGzip(json, url);
            DebugLog.log(TAG, "postFrameData result: " + sent);
            if (sent) {
                synchronized (FrozenFrameProvider.this) {
                    kept.edit().putLong("frames", kept.getLong("frames", 0) - sentFrames)
                            .putLong("frozenFrames", kept.getLong("frozenFrames", 0) - sentFrozenFrames)
                            .putLong("frozenCost", kept.getLong("frozenCost", 0) - sentFrozenCost)
                            .commit();
                }
            }
        });
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("crash_frozen_frame", Context.MODE_PRIVATE);
    }
}
