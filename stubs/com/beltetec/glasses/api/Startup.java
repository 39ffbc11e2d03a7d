/*
 * Stand-in for the start-up face of the glasses' native service (libnr_service), which can't be
 * had here. It can verify no licence, so it accepts none: glasses init fails, with a licence or
 * without, and the SDK never starts. Calls that only hand something over are logged.
 */
package com.beltetec.glasses.api;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Startup {

    private static final String TAG = "Startup";
    private static final Map<String, Integer> sPropertyFlags = new LinkedHashMap<>();
    private static boolean sServiceRunning;
    private static boolean sGlassesInit;
    private static String sLicense;

    public static String nativeGetNRSDKVersion() {
        return "stand-in";
    }

    public static int nativeGetApiErrorCode() {
        return 0;
    }

    public static void nativeInitService(Context context) {
        Log.d(TAG, "init service");
    }

    public static void nativeSetServiceMode(int mode) {
        Log.d(TAG, "service mode " + mode);
    }

    public static void nativeInitSetForegroundService(boolean foreground) {
        Log.d(TAG, "foreground " + foreground);
    }

    public static void nativeInitSetLicenseData(String license) {
        sLicense = license;
    }

    public static void nativeStartService() {
        sServiceRunning = true;
    }

    public static boolean nativeGlassesInit() {
        Log.w(TAG, "glasses init refused: licence " + (sLicense == null ? "missing" : "not accepted")
                + ", service running " + sServiceRunning);
        sGlassesInit = false;
        return false;
    }

    public static void nativeGlassesDeInit() {
        sGlassesInit = false;
    }

    /**
     * sGlassesInit is only ever set to false, so pause and resume always return false in this
     * stub.
     */
    public static boolean nativeGlassesPause() {
        return sGlassesInit;
    }

    public static boolean nativeGlassesResume() {
        return sGlassesInit;
    }

    public static void nativeStopService() {
        sServiceRunning = false;
    }

    public static void nativeDestroyService() {
        sLicense = null;
    }

    public static void nativeSetNativeLibraryPath(String path) {
        Log.d(TAG, "native library path " + path);
    }

    public static void nativeStartDeviceLog() {
        Log.d(TAG, "device log on");
    }

    public static void nativeStopDeviceLog() {
        Log.d(TAG, "device log off");
    }

    public static void nativeForceQuitApps(int mode) {
        Log.d(TAG, "force quit apps, mode " + mode);
    }

    public static void nativeSetControllerTrackingConfig(String config) {
        Log.d(TAG, "controller tracking config " + config);
    }

    public static int nativeSetUserProfile(String json) {
        Log.d(TAG, "user profile " + json);
        return 0;
    }

    public static void nativeSetPropertyFlag(String key, int value) {
        sPropertyFlags.put(key, value);
    }

    public static Object nativeGetPropertyKeys() {
        return sPropertyFlags.keySet().toArray(new String[0]);
    }
}
