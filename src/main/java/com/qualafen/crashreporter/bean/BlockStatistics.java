package com.qualafen.crashreporter.bean;

/**
 * The public parameters of a block or frozen-frame report: crpo, crplg, ext, pchv (patch version).
 */
public class BlockStatistics {
    public final String crpo;
    public final String crplg;
    public final String ext;
    public final String pchv;

    public BlockStatistics(String crpo, String crplg, String ext, String pchv) {
        this.crpo = crpo;
        this.crplg = crplg;
        this.ext = ext;
        this.pchv = pchv;
    }
}
