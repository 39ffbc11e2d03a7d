/*
 * Holds settings with fluent setters: each setter stores its value and returns this so calls
 * chain, and each getter returns the field as stored. The text fields start as empty strings
 * rather than null, and the callback starts null. The native dump getters return fixed values and
 * have no setters.
 */
package com.qualafen.crashreporter.generic;

/**
 * What the app gives the crash reporter: its process, version and report parameters, its callback
 * and the block monitor's switch, threshold and sampling rate (a decimal fraction, "0.0001" = 1 in
 * 10000). The crash is not raised again after it is reported, and the native-side settings are
 * off: native crashes are not caught here.
 */
public class CrashReportParams {
    private String processName = "";
    private String v = "";
    private String crpo = "";
    private String crplg = "";
    private String crplgv = "";
    private String buildVersion = "";
    private ICrashCallback callback;
    /**
     * 0 by default; FrozenFrameProvider turns any nonzero value into an enabled sampler strategy.
     */
    private int blockSwitch;
    /**
     * Default 500, kept unless setBlockThresholdMills replaces it; no range is checked.
     */
    private long blockThresholdMills = 500;
    /**
     * Kept as a string; SamplerUtils.analysisDecimal turns such a string into [rate, base],
     * "0.0001" into [1, 10000].
     */
    private String blockSamplerRate = "0.0001";

    public CrashReportParams setProcessName(String processName) {
        this.processName = processName;
        return this;
    }

    public CrashReportParams setV(String v) {
        this.v = v;
        return this;
    }

    public CrashReportParams setCrpo(String crpo) {
        this.crpo = crpo;
        return this;
    }

    public CrashReportParams setCrplg(String crplg) {
        this.crplg = crplg;
        return this;
    }

    public CrashReportParams setCrplgv(String crplgv) {
        this.crplgv = crplgv;
        return this;
    }

    public CrashReportParams setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
        return this;
    }

    public CrashReportParams setCallback(ICrashCallback callback) {
        this.callback = callback;
        return this;
    }

    public CrashReportParams setBlockSwitch(int blockSwitch) {
        this.blockSwitch = blockSwitch;
        return this;
    }

    public CrashReportParams setBlockThresholdMills(long blockThresholdMills) {
        this.blockThresholdMills = blockThresholdMills;
        return this;
    }

    public CrashReportParams setBlockSamplerRate(String blockSamplerRate) {
        this.blockSamplerRate = blockSamplerRate;
        return this;
    }

    public String getProcessName() {
        return processName;
    }

    public String getV() {
        return v;
    }

    public String getCrpo() {
        return crpo;
    }

    public String getCrplg() {
        return crplg;
    }

    public String getCrplgv() {
        return crplgv;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public ICrashCallback getCallback() {
        return callback;
    }

    public int getBlockSwitch() {
        return blockSwitch;
    }

    public long getBlockThresholdMills() {
        return blockThresholdMills;
    }

    public String getBlockSamplerRate() {
        return blockSamplerRate;
    }

    public boolean isRaiseSignal() {
        return false;
    }

    public boolean getDumpOtherNativeThreads() {
        return false;
    }

    public boolean getDumpMap() {
        return false;
    }

    public int getDumpOtherNativeThreadsLimit() {
        return 0;
    }

    public String[] getDumpOtherNativeThreadsWhitelist() {
        // Null rather than an empty array, so a caller must check before reading it.
        return null;
    }
}
