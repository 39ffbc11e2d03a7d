package com.qualafen.crashreporter.bean;

/**
 * The query of one crash report: t (report type), sm (send mode: "0" at the crash, "2" later),
 * crpo, ct ("0" Java, "1" native), crplg, ext, crplgv, pchv (patch version).
 */
public class NativeCrashStatistics {
    public final String type;
    public final String sendMode;
    public final String crpo;
    public final String crashType;
    public final String crplg;
    public final String ext;
    public final String crplgv;
    public final String pchv;

    public NativeCrashStatistics(String type, String sendMode, String crpo, String crashType, String crplg,
                                 String ext, String crplgv, String pchv) {
        this.type = type;
        this.sendMode = sendMode;
        this.crpo = crpo;
        this.crashType = crashType;
        this.crplg = crplg;
        this.ext = ext;
        this.crplgv = crplgv;
        this.pchv = pchv;
    }
}
