package com.iqiyi.commom.utils;

public final class PushUtils {

    private PushUtils() {
    }

    /** The key a push is known by when duplicates are filtered. */
    public static String getPushMsgId(long pushid, String bizContentId) {
        return pushid + "_" + bizContentId;
    }
}
