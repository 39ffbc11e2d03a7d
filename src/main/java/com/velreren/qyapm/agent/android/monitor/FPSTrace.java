/*
 * Accumulates frame timing for one tagged trace until it is marked finished, then reports derived
 * frame and skip rates. Each addFrameStats call adds to running totals and counts one refresh.
 * Calls made after markFinished are ignored. Plugin name and version are taken from QyApm on the
 * first add or finish that finds no name set.
 */
package com.velreren.qyapm.agent.android.monitor;

import com.velreren.qyapm.agent.android.QyApm;

public class FPSTrace {
    private String tag = null;

    private String pluginName = null;
    private String pluginVersion = null;

    private boolean finished = false;

    private long frameTime = 0;
    private long frameCount = 0;
    private long skipframeCount = 0;
    private long refreshCount = 0;

    FPSTrace(String tag) {
        this.tag = tag;

        this.frameTime = 0;
        this.frameCount = 0;
        this.refreshCount = 0;
        this.finished = false;
    }

    public String getTag() {
        return this.tag;
    }


    // accumulates frame stats until the trace is finished
    public void addFrameStats(long frameTime, long frameNums, long skipCount) {
        if (finished) {
            return;
        }

        this.frameTime += frameTime;
        this.frameCount += frameNums;
        this.skipframeCount += skipCount;
        refreshCount += 1;

        if (pluginName == null) {
            pluginName = QyApm.getPluginName();
            pluginVersion = QyApm.getPluginVersion();
        }
    }


    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Repeated calls do nothing. Plugin info is filled here too, so a trace that received no
     * frames still carries it.
     */
    public void markFinished() {
        if (isFinished()) {
            return;
        }

        if (pluginName == null) {
            pluginName = QyApm.getPluginName();
            pluginVersion = QyApm.getPluginVersion();
        }

        finished = true;
    }


    public int getFrameRate() {
        // Integer arithmetic truncates: 120 frames over a frameTime of 2000 gives 1000*120/2000 =
        // 60. A zero frameTime yields 0 instead of dividing by zero.
        return (int)(frameTime > 0 ? 1000 * frameCount / frameTime : 0);
    }

    public double getSkipFrameRate() {
        // A fraction, not a percentage: 6 skipped of 120 frames gives 0.05.
        return frameCount > 0 ? 1.0 * skipframeCount / frameCount : 0.0;
    }

    public long getFrameTime() {
        return frameTime;
    }

    public long getFrameCount() {
        return frameCount;
    }

    public long getSkipFrameCount() {
        return skipframeCount;
    }

    public long getRefreshCount() {
        return refreshCount;
    }

}
