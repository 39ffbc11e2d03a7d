/*
 * Process, network and timing helpers. The process name comes from Application.getProcessName, or
 * from the package name when that is empty. Network answers come from ConnectivityManager's active
 * NetworkInfo. The HTTP auth-type number is the ordinal of the configured SASL type.
 */
package com.iqiyi.hcim.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCSDK;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class HCTools {

    private HCTools() {
    }

    private static String processName(Context context) {
        String name = Application.getProcessName();
        // Because of the fallback, an unnamed process counts as the main process, so
        // getApplicationSuffix gives "" for it.
        return TextUtils.isEmpty(name) ? context.getPackageName() : name;
    }

    /** The part of the process name after the package name, e.g. ":im"; "" in the main process. */
    public static String getApplicationSuffix(Context context) {
        String name = processName(context);
        String pkg = context.getPackageName();
        // For example, package com.app with process com.app:im gives ":im"; a process name that
        // doesn't start with the package is returned whole.
        return name.startsWith(pkg) ? name.substring(pkg.length()) : name;
    }

    public static boolean isSameProcess(Context context, String processName) {
        return TextUtils.equals(processName(context), processName);
    }

    /** The configured SASL type as the HTTP API's "authType" number; PLAIN when unset. */
    public static int getAuthTypeParam() {
        Connector.SaslType type = HCSDK.INSTANCE.getConfig().getAuthType();
        // The ordinal is sent, so reordering the SaslType constants changes what the server
        // receives; a null type counts as PLAIN.
        return (type == null ? Connector.SaslType.PLAIN : type).ordinal();
    }

    public static void sleep(long time, TimeUnit unit) {
        try {
            // An interrupt ends the sleep early and is swallowed, which clears the thread's
            // interrupt flag, so the caller can't tell the sleep was cut short.
            unit.sleep(time);
        } catch (InterruptedException ignored) {
        }
    }

    /** The first non-loopback IPv4 address of this device, "" when there is none. */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are walked in the order the system lists them, and the
            // first match wins, so a device with several networks gets whichever comes first.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and gives "", including a null interface list that makes
            // Collections.list throw.
            L.w(e);
        }
        return "";
    }

    public static String getIp(Context context) {
        return getIpAddress(context);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // False when there is no active network, when it isn't connected, or when it isn't Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "wifi", "mobile", another network's type name, or "none". */
    public static String getNetworkStatus(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : info.getTypeName();
    }
}
