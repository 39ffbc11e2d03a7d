package com.qualerix.axr.phone.glassdevice;

/**
 * Which parts of the glass the app uses: the glass itself as display and input device; neither
 * its microphone (voice mode) nor its camera.
 */
public class RKGlassSDKConfig {

    private static final RKGlassSDKConfig instance = new RKGlassSDKConfig();

    public static RKGlassSDKConfig getInstance() {
        return instance;
    }

    public boolean isDeviceModeUsed() {
        return true;
    }

    public boolean isVoiceModeUsed() {
        return false;
    }

    public boolean isCameraModeUsed() {
        return false;
    }
}
