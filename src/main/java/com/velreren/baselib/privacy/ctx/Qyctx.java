/*
 * Builds a query-style string from four device values under the keys a to d and passes it through
 * CU.eC together with CU.iT() and CU.fZ(). ecX and dcX pass a caller's string through CU.eC or
 * CU.dT with those same two arguments. Each public method returns "" rather than null.
 */
package com.velreren.baselib.privacy.ctx;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.baselib.privacy.PrivacyApi;

public class Qyctx {

    /**
     * Returned unchanged by getQyctxVer, so callers can tell which layout of the built string they
     * received.
     */
    private static final int VERSION = 1;

    public static String getQyctx(Context context) {
        // A null context returns "" before any of the four lookups runs.
        if(context == null){
            return "";
        }
        StringBuilder ctxBuilder = new StringBuilder();
        ctxBuilder.append("a=");
        ctxBuilder.append(CK.getIMEI(context));
        ctxBuilder.append("&b=");
        ctxBuilder.append(PrivacyApi.getPhAndId(context));
        ctxBuilder.append("&c=");
        ctxBuilder.append(CK.getMEID(context));
        ctxBuilder.append("&d=");
        ctxBuilder.append(CK.getIMSI(context));

        // The input has the form "a=v1&b=v2&c=v3&d=v4", with each value appended as returned.
        String qyctx = CU.eC(ctxBuilder.toString(),
                CU.iT(),
                CU.fZ());
        // TextUtils.isEmpty is true for null as well as for "", so a null result from CU.eC also
        // becomes "".
        if (!TextUtils.isEmpty(qyctx)) {
            return qyctx;
        } else {
            return "";
        }
    }

    @Deprecated
    public static String getQylct(Context context) {
        String gps = PrivacyApi.getPhGps(context);
        // A null or empty value is turned into "" so that callers never get null.
        if (!TextUtils.isEmpty(gps)) {
            return gps;
        } else {
            return "";
        }
    }

    @Deprecated
    public static String getQybdlct(Context context) {
        String bdgps = PrivacyApi.getPhBdGps(context);
        if (!TextUtils.isEmpty(bdgps)) {
            return bdgps;
        } else {
            return "";
        }
    }

    public static String ecX(Context context,String ctx) {
        // A null context or a null or empty string returns "" without calling CU.
        if(context == null || TextUtils.isEmpty(ctx)){
            return "";
        }
        return CU.eC(ctx,
                CU.iT(),
                CU.fZ());
    }

    public static String dcX(Context context,String ctx) {
        if(context == null || TextUtils.isEmpty(ctx)){
            return "";
        }
        return CU.dT(ctx, CU.iT(), CU.fZ());
    }

    public static int getQyctxVer() {
        return VERSION;
    }
}
