package com.velreren.qyui.context;

import android.content.Context;

import com.velreren.qyui.util.IDebugConfig;
import com.velreren.qyui.util.IDeviceConfig;
import com.velreren.qyui.util.IPerfConfig;

/**
 * The style system's context: the application context and the host's configs. Written in Java
 * because its callers read the debug switch both as a field ({@code UIContext.isDebug}) and as a
 * method ({@code UIContext.isDebug()}).
 */
public final class UIContext {

    private static Context sContext;
    private static IDebugConfig sDebugConfig;
    private static IPerfConfig sPerfConfig = (group, key, defaultValue) -> defaultValue;
    private static IDeviceConfig sDeviceConfig;
    private static volatile long sTimeStamp;

    /** The debug switch as last set through {@link #setDebugConfig}. */
    public static volatile boolean isDebug;

    private UIContext() {
    }

    public static void init(Context context) {
        sContext = context;
    }

    /** null until {@link #init} runs. */
    public static Context getContext() {
        return sContext;
    }

    public static boolean isDebug() {
        IDebugConfig config = sDebugConfig;
        return config != null ? config.isDebug() : isDebug;
    }

    public static void setDebugConfig(IDebugConfig debugConfig) {
        sDebugConfig = debugConfig;
        isDebug = debugConfig.isDebug();
    }

    /** Answers every switch with its default until the host sets its own. */
    public static IPerfConfig getPerfConfig() {
        return sPerfConfig;
    }

    public static void setPerfConfig(IPerfConfig perfConfig) {
        sPerfConfig = perfConfig;
    }

    public static void setDeviceConfig(IDeviceConfig deviceConfig) {
        sDeviceConfig = deviceConfig;
    }

    /** Changes whenever a theme is loaded, so views rendered before are rendered again. */
    public static long getTimeStamp() {
        return sTimeStamp;
    }

    public static void updateTimeStamp() {
        sTimeStamp = System.currentTimeMillis();
    }

    /** The CSS debug tool is not part of this program. */
    public static boolean isCssDebugToolEnable() {
        return false;
    }

    /** Whether the host shows the app in multi-window mode; it tells none here. */
    public static boolean isInMultiWindowMode() {
        return false;
    }
}
