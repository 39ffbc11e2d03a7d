package com.velreren.baselib.privacy;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Privacy-checked reads of device data for the parts outside this library.
 */
public class PrivacyHelper {

    /**
     * The Wi-Fi MAC address as the system gives it to this app (from Android 6 on a fixed
     * placeholder), read through PrivacyApi: "" before the user agrees or without ACCESS_WIFI_STATE.
     */
    public static String getWhiteMacAddress(Context context) {
        return PrivacyApi.read(context, "macAddress", PrivacyApi.INTERVAL_MAJOR,
                c -> ((WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                        .getConnectionInfo().getMacAddress(),
                Manifest.permission.ACCESS_WIFI_STATE);
    }
}
