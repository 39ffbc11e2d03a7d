package org.velreren.context.utils;

import android.content.Context;

import java.util.Map;

public class UrlAppendCommonParamTool {

    /**
     * The security parameters a request carries: the signed t and sign of
     * PlatformUtil.getSecurityHeaderInfo (empty when signing fails).
     */
    public static Map<String, String> getNetworkSecurityParams(Context context) {
        return PlatformUtil.getSecurityHeaderInfo(context);
    }
}
