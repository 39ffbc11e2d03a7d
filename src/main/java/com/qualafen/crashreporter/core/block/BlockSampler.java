/*
 * Captures a text snapshot of one thread's stack, which BlockProvider passes as the main thread,
 * and keeps it as a JSON log for the block report. Each doSample run replaces mBlockJson, so
 * getBlockJson returns only the latest snapshot, or null before the first one.
 */
package com.qualafen.crashreporter.core.block;

import android.content.Context;

import com.qualafen.crashreporter.generic.CrashReportParams;
import com.qualafen.crashreporter.utils.CommonUtils;
import com.qualafen.crashreporter.utils.SamplerUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class BlockSampler extends AbstractSampler {

    private static final String TAG = "BlockSampler";

    private static final int DEFAULT_MAX_ENTRY_COUNT = 100;
    private static final int BLOCK_TYPE_BLOCK = 1;
    private static final LinkedHashMap<Long, String> sStackMap = new LinkedHashMap<>();

    private Context mContext;

    private String mProcessName;
    private CrashReportParams mParams;

    private Thread mCurrentThread;
    private int mMaxEntryCount = DEFAULT_MAX_ENTRY_COUNT;

    private JSONObject mBlockJson;

    String blockPath;

    public BlockSampler(
            Context context,
            String processName,
            Thread thread,
            int maxEntryCount,
            long sampleInterval,
            CrashReportParams params,
            ISamplerStrategy samplerStrategy) {
        super(sampleInterval);
        this.mContext = context;
        this.mProcessName = processName;
        this.mCurrentThread = thread;
        this.mMaxEntryCount = maxEntryCount;
        this.mParams = params;
        // mSamplerStrategy is inherited; BlockProvider reads the sampling decision back through
        // getSamplerStrategy().
        this.mSamplerStrategy = samplerStrategy;
        this.blockPath = CommonUtils.getBlockDirectory(this.mContext);

    }

    public BlockSampler(
            Context context,
            String processName,
            Thread rawThread,
            CrashReportParams params,
            ISamplerStrategy samplerStrategy) {
        // The short form uses the default entry count and a sample interval of 0.
        this(context, processName, rawThread, DEFAULT_MAX_ENTRY_COUNT, 0, params, samplerStrategy);
    }

    public JSONObject getBlockJson() {
        return mBlockJson;
    }

    @Override
    protected void doSample() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\nCmd line: " + mProcessName + "\n");
        // The header always names the thread "main" whatever thread was passed; priority, id and
        // state come from the sampled thread.
        stringBuilder.append("\"" + "main" + "\"" + " prio=" + mCurrentThread.getPriority() + " tid=" + mCurrentThread.getId() + " " + mCurrentThread.getState() + "\n");
        // getStackTrace on another thread returns its frames at the moment of the call, so the
        // snapshot shows where the thread was when sampling ran, not where the slow dispatch
        // began.
        StackTraceElement[] stackArray = this.mCurrentThread.getStackTrace();
        for (StackTraceElement item : stackArray) {
            stringBuilder.append("at ").append(item.toString()).append("\n");
        }
        stringBuilder.append("\n");
        this.mBlockJson = SamplerUtils.constructCommonLog(mContext, stringBuilder.toString(), mProcessName, mParams, 5);
        try {
            // Tags the log as a block (type 1); a failing put is only printed and the JSON stays
            // as built.
            mBlockJson.put("btype", BLOCK_TYPE_BLOCK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
