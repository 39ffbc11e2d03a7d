/*
 * Returns fixed identifier strings for one platform variant through
 * PlatformUtil.PlatformInfoProvider, ignoring each Context argument, and keeps a map whose integer
 * keys decide whitelist membership.
 */
package org.velreren.context.utils;

import android.content.Context;

import java.util.HashMap;

class PadPlatformProvider implements PlatformUtil.PlatformInfoProvider {
    private HashMap<Integer, String> whitelist = new HashMap<>();

    PadPlatformProvider() {
        this.whitelist = new HashMap();
    }

    public String getPlatformType(Context context) {
        return "GPad";
    }

    public String getPlatformCode(Context context) {
        return "03022001010000000000";
    }

    public String getPlatformId(Context context) {
        return "11";
    }

    public String getAgentType(Context context) {
        return "24";
    }

    public String getAppT(Context context) {
        return "0";
    }

    public String getPingbackPlatform(Context context) {
        return "23";
    }

    public String getPingbackP1(Context context) {
        return "2_21_212";
    }

    public String getGoogleChannelKey(Context context) {
        return "YOUR_GOOGLE_CHANNEL_KEY";
    }

    public String getBossPlatform(Context context) {
        return "abaf99397476e27d";
    }

    public String getPlayerId(Context context) {
        return "qc_100001_100149";
    }

    /**
     * A null map is ignored, so the whitelist never becomes null; a non-null map is kept by
     * reference, so later caller edits show here.
     */
    void initWhitelist(HashMap<Integer, String> wl) {
        if (wl != null) {
            this.whitelist = wl;
        }
    }

    /**
     * Only keys are checked, never values, and the result is false off that platform even when the
     * id is a key.
     */
    boolean inWhitelist(int id) {
        return PlatformUtil.isGpadPlatform() && this.whitelist.containsKey(Integer.valueOf(id));
    }
}
