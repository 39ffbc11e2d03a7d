/*
 * Decides whether an upload may go now: FrozenFrameProvider checks it before each frozen-frame
 * post. Any other network type, an inactive network, or no ConnectivityManager gives false.
 */
package com.qualafen.crashreporter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /** Whether the active network is a connected Wi-Fi or Ethernet one. */
    public static boolean isWifiOrEthernetOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }
}
