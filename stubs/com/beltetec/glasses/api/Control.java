/*
 * Stand-in for the control face of the glasses' native service (libnr_service), which reaches
 * the glasses; neither can be had here. Each set stores its value and returns true, and the
 * matching get returns what was stored (-1 before any set). Levels outside the glasses' counts
 * are refused. The glasses' identity and firmware are unknown here (empty strings). The event
 * callback is kept; nothing fires it, as no glasses send events.
 */
package com.beltetec.glasses.api;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Control {

    private static final String TAG = "Control";
    private static final int BRIGHTNESS_LEVELS = 8;
    private static final int EC_LEVELS = 3;
    /** 0x2, 0x4 and 0x8: the three 3D modes of Glasses2D3D. */
    private static final long DISPLAY_MODES = 0xE;

    private static final Control sInstance = new Control();
    private static INRControlCallback sCallback;

    private final Map<String, Integer> mValues = new HashMap<>();
    private byte[] mLedRgbMode;

    public interface INRControlCallback {
        void onGlassesAction(int aspectType, int actionType, int value1, long value2);

        void onGlassesEvent(int aspectType, int eventType, int eventValue0, int eventValue1, int msgDataLength, byte[] msgData);

        void onClientCountChanged(int runningRefCount, int pausingRefCount);
    }

    public static class NRGlassesControlParams {
        public byte[] glasses_control_params;
    }

    public static Control getInstance() {
        return sInstance;
    }

    public static void setINRControlCallback(INRControlCallback callback) {
        sCallback = callback;
    }

    private synchronized boolean set(String key, int value) {
        mValues.put(key, value);
        return true;
    }

    private synchronized int get(String key) {
        Integer value = mValues.get(key);
        return value == null ? -1 : value;
    }

    public boolean nativeSet2D3DMode(int mode) {
        return set("2d3d", mode);
    }

    public int nativeGet2D3DMode() {
        return get("2d3d");
    }

    public boolean nativeSetDpCurrentEdid(int edid) {
        return set("edid", edid);
    }

    public int nativeGetDpCurrentEdid() {
        return get("edid");
    }

    public boolean nativeSetDpInputMode(int mode) {
        return set("dpInput", mode);
    }

    public int nativeGetDpInputMode() {
        return get("dpInput");
    }

    public boolean nativeSetDisplayScreenEnable(int left, int right) {
        return set("screenLeft", left) && set("screenRight", right);
    }

    public boolean nativeSetDisplayDefaultResolution(int mode) {
        return set("defaultResolution", mode);
    }

    public int nativeGetDisplayDefaultResolution() {
        return get("defaultResolution");
    }

    public boolean nativeSetDisplayColorCalibrationType(int type) {
        return set("colorCalibration", type);
    }

    public int nativeGetDisplayColorCalibrationType() {
        return get("colorCalibration");
    }

    public boolean nativeSetDisplayBrightnessLevel(int level) {
        return level >= 0 && level < BRIGHTNESS_LEVELS && set("brightness", level);
    }

    public int nativeGetDisplayBrightnessLevel() {
        return get("brightness");
    }

    public int nativeGetDisplayBrightnessLevelCount() {
        return BRIGHTNESS_LEVELS;
    }

    public long nativeGetSupportedDisplayModeMask() {
        return DISPLAY_MODES;
    }

    public boolean nativeSetPowerSaveEnable(int state) {
        return set("powerSave", state);
    }

    public boolean nativeSetSleepTime(int time) {
        return set("sleepTime", time);
    }

    public int nativeGetSleepTime() {
        return get("sleepTime");
    }

    public boolean nativeSetPowerSaveSleepTimeLevel(int level) {
        return set("sleepLevel", level);
    }

    public int nativeGetPowerSaveSleepTimeLevel() {
        return get("sleepLevel");
    }

    public boolean nativeSetRgbCameraState(int state) {
        return set("rgbCamera", state);
    }

    /**
     * Nothing in this stub stores "rgbCameraPlugin", "wearing", "activated" or "startup", so this
     * getter and the three for those keys always return -1.
     */
    public int nativeGetRgbCameraPluginState() {
        return get("rgbCameraPlugin");
    }

    public boolean nativeSetProximityEnable(int state) {
        return set("proximity", state);
    }

    public int nativeIsProximityEnable() {
        return get("proximity");
    }

    public int nativeGetProximityWearingState() {
        return get("wearing");
    }

    public synchronized boolean nativeSetLedRgbMode(NRGlassesControlParams params) {
        mLedRgbMode = params.glasses_control_params.clone();
        return true;
    }

    public synchronized NRGlassesControlParams nativeGetLedRgbMode() {
        NRGlassesControlParams params = new NRGlassesControlParams();
        params.glasses_control_params = mLedRgbMode == null ? null : mLedRgbMode.clone();
        return params;
    }

    public boolean nativeSetEcLevel(int level) {
        return level >= 0 && level < EC_LEVELS && set("ecLevel", level);
    }

    public int nativeGetEcLevel() {
        return get("ecLevel");
    }

    public int nativeGetEcLevelCount() {
        return EC_LEVELS;
    }

    public boolean nativeSetStorageMode(int mode) {
        return set("storage", mode);
    }

    public int nativeGetStorageMode() {
        return get("storage");
    }

    public boolean nativeSetGlassesUltraWideEnable(int state) {
        return set("ultraWide", state);
    }

    public int nativeGetGlassesUltraWideEnable() {
        return get("ultraWide");
    }

    public boolean nativeSetTemperatureStateProcessEnable(int temperatureState, int enable) {
        return set("temperature" + temperatureState, enable);
    }

    public int nativeGetTemperatureStateProcessEnable(int temperatureState) {
        return get("temperature" + temperatureState);
    }

    public boolean nativeSetGlassesSceneMode(int mode) {
        return set("sceneMode", mode);
    }

    public boolean nativeToggleKey(int keyType, int keyFunction, int flags) {
        return set("key" + keyType + "." + keyFunction, flags);
    }

    public boolean nativeRecenterGlasses() {
        Log.d(TAG, "recenter");
        return true;
    }

    public boolean nativeRebootGlasses() {
        Log.d(TAG, "reboot");
        return true;
    }

    public int nativeGetActivatedState() {
        return get("activated");
    }

    public int nativeGetGlassesStartupState() {
        return get("startup");
    }

    public void nativeStartGlassesEventsReport(int type) {
        Log.d(TAG, "events report " + type + ", callback " + sCallback);
    }

    public String nativeGetGlassesRunStatus(int flag) {
        return "";
    }

    public String nativeGetGlassesID() {
        return "";
    }

    public String nativeGetCustomerSN() {
        return "";
    }

    public String nativeGetCustomerID() {
        return "";
    }

    public String nativeGetProductWrapBoxSN() {
        return "";
    }

    public String nativeGetGlassesSNValue(int which) {
        return "";
    }

    public String nativeGetGlassesSystemVersion() {
        return "";
    }

    public String nativeGetDPFwVersion() {
        return "";
    }

    public String nativeGetGlassesSWVersion() {
        return "";
    }

    public String nativeGetGlassesDspVersion() {
        return "";
    }
}
