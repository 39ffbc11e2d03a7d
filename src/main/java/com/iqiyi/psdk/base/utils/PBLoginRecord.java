package com.iqiyi.psdk.base.utils;

/**
 * The way (btype) of the login under way and the outcome of the last one, for the login log.
 */
public class PBLoginRecord {
    private static final PBLoginRecord INSTANCE = new PBLoginRecord();
    private String btype = "";

    public static PBLoginRecord getInstance() {
        return INSTANCE;
    }

    public void setBtype(String btype) {
        this.btype = btype;
    }

    public void setResultMsg(String code, String msg, String tag) {
        PBLog.d("PBLoginRecord", btype + " " + tag + ": " + code + " " + msg);
    }
}
