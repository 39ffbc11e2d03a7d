/*
 * Reads the active network from ConnectivityManager and reports its type only while that network
 * is connected.
 */
package com.iqiyi.commom.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetUtils {

    private NetUtils() {
    }

    /** The connected network's type (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE ...), -1 offline. */
    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network, or a network still connecting all give -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
