package com.velreren.vr.service.systeminfo;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;

/**
 * The channel the package was built for. The signing block a channel tool writes can't be read
 * here, so the channel comes from the manifest's meta-data WALLE_CHANNEL, WALLE_FV and WALLE_UUID.
 */
public class WalleChannelInfo {

    private static final String TAG = "WalleChannelInfo";

    /**
     * {channelName, fvValue, channelUuid}; "notset", "" and "notset" where a value is missing.
     */
    public static String[] getWalleChannelInfo() {
        String[] info = {"notset", "", "notset"};
        try {
            VRApplication app = VRApplication.getInstance();
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String[] keys = {"WALLE_CHANNEL", "WALLE_FV", "WALLE_UUID"};
            for (int i = 0; metaData != null && i < keys.length; i++) {
                if (metaData.get(keys[i]) != null) {
                    info[i] = String.valueOf(metaData.get(keys[i]));
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "read channel failed", e);
        }
        return info;
    }
}
