package com.qualafen.crashreporter.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qualafen.crashreporter.core.block.AppSessionMonitor;
import com.qualafen.crashreporter.generic.CrashReportParams;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SamplerUtils {

    private static final Random random = new Random();

    /** Adds the app's latest activity lifecycle events (AppSessionMonitor) as "LifeCycleTrace". */
    public static void insertLifeCycleTrace(JSONObject appData) {
        String trace = AppSessionMonitor.getInstance().getLifeCycleTrace();
        if (!TextUtils.isEmpty(trace)) {
            try {
                appData.put("LifeCycleTrace", trace);
            } catch (JSONException e) {
                // the trace is left out
            }
        }
    }

    /** A decimal fraction as [rate, base]: "0.0001" gives [1, 10000], "0.25" [25, 100], "1" [1, 1]. */
    public static int[] analysisDecimal(String rate) {
        BigDecimal decimal = new BigDecimal(rate.trim());
        int scale = Math.max(decimal.scale(), 0);
        return new int[]{decimal.movePointRight(scale).intValueExact(), BigInteger.TEN.pow(scale).intValueExact()};
    }

    /** A random draw that passes rate times in base. */
    public static boolean isSampler(int rate, int base) {
        return random.nextInt(base) < rate;
    }

    /** The common part of a sampled log: type, process, build, time and the stack text. */
    public static JSONObject constructCommonLog(Context context, String stack, String processName,
                                                CrashReportParams params, int type) {
        JSONObject log = new JSONObject();
        try {
            log.put("type", type);
            log.put("pname", processName);
            log.put("BuildTime", params.getBuildVersion());
            log.put("time", System.currentTimeMillis());
            log.put("stack", stack);
        } catch (JSONException e) {
            // the log keeps what was put
        }
        return log;
    }
}
