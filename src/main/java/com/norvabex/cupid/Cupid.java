package com.norvabex.cupid;

import com.norvabex.unionsdk.QiNativeAd;

/**
 * Cupid, the ad engine, as the player and the ad-network union use it.
 */
public class Cupid {

    /**
     * The player's listener of an ad-network ad.
     */
    public interface CupidAdEventListener {
        void onAdStatusChanged(int adId, int status, QiNativeAd ad);
    }

    /**
     * Reports an event of an ad, with its properties as JSON (or ""), to the ad engine.
     */
    public static void onAdEvent(int adId, int event, String properties) {
        CupidJni.jniOnAdEventWithProperties(adId, event, properties);
    }
}
