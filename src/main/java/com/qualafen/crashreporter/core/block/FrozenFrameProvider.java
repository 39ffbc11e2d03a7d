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

    void postFrameData(Boolean hasForeground) {
        SharedPreferences kept = preferences();
        if (kept.getLong("frames", 0) == 0) {
            return;
        }
        BlockStatistics statistics = new BlockStatistics(params.getCrpo(), params.getCrplg(), "",
                CrashReporter.getInstance().getPatchVersion());
        JSONObject json = new JSONObject();
        try {
            json.put("pname", processName);
            json.put("frames", kept.getLong("frames", 0));
            json.put("frozenFrames", kept.getLong("frozenFrames", 0));
            json.put("frozenCost", kept.getLong("frozenCost", 0));
            DeliverUtils.addMirrorPublicParamsToBody(context, json, statistics);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = DeliverUtils.constructFrozenFrameUrl(context, statistics);
        AbstractSampler.worker.execute(() -> {
            boolean sent = NetworkUtil.isWifiOrEthernetOn(context) && DeliverUtils.postWithGzip(json, url);
            DebugLog.log(TAG, "postFrameData result: " + sent);
            if (sent) {
                kept.edit().clear().commit();
            }
        });
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("crash_frozen_frame", Context.MODE_PRIVATE);
    }
}
