package com.velreren.qyapm.agent.android.logging;

import android.util.Log;

import com.velreren.qyapm.agent.android.QyApm;

/** The APM agent's log; debug lines are written in debug only. */
public class AgentLog {

    public static void debug(String msg) {
        if (QyApm.isDebug()) {
            Log.d("QyApm", msg);
        }
    }
}
