/*
 * Wraps one glasses device handle for the app. Each constructor runs GlassControlInit, which gets
 * the shared GlassSDK instance and a native handle from it. Nearly every public method then passes
 * that handle and its own arguments to the matching GlassSDK call and returns the result
 * unchanged. Input events become byte reports through a ReportMaker, and all of them are sent by
 * SetTouchReport. Firmware checks go to GlassVersionUtil, or to GlassUpgrade on the deprecated
 * path. Release must be called when finished, because finalize only logs.
 */
package com.qualerix.glasssdk2;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class GlassControl {
    private final String TAG = "GLASS CONTROL";
    /**
     * Handle returned by GlassSDK.GlassControlInit and passed to every device call; Release does
     * not reset it to 0.
     */
    private long NativeHandle = 0;
    private GlassSDK mGlassSDK;
    private ReportMaker mReportMaker;
    private Context mContext;
    /**
     * Stays null unless the listener constructor is used, yet Release always passes it to
     * unRegisterListener.
     */
    private GlassStatusListener mListener = null;

    public enum DISPLAY_MODE {
        /**
         * The device receives value, not ordinal, so the codes skip 3: MODE_3D_3840_1200_90HZ has
         * ordinal 3 but sends 4.
         */
        MODE_2D(0), MODE_3D(1), MODE_SBS(2),MODE_3D_3840_1200_90HZ(4),MODE_3D_3840_1200_60HZ(5);
        public final int value;
        private DISPLAY_MODE(int value) {
            this.value = value;
        }
    };

    public enum DISPLAY_CHANNEL {
        /**
         * Sent by ordinal(), so BOTH=0, LEFT=1 and RIGHT=2; reordering these constants changes
         * what SetDisplayShift sends.
         */
        BOTH, LEFT, RIGHT
    };

    public enum EventFreq {
        /**
         * Also sent by ordinal in SetEventFreq, from MODE_LOWEST=0 up to MODE_HIGHEST=4.
         */
        MODE_LOWEST, MODE_LOW, MODE_MEDIUM, MODE_HIGH, MODE_HIGHEST
    }

    public enum ImuMode {
        ROTATION_VECTOR, GAME_ROTATION_VECTOR, RAW
    }

    public GlassControl(Context context) {
        GlassControlInit(context);
    }

    @Deprecated
    public GlassControl(Context context, UsbDevice usbDevice) {
        // The usbDevice argument is ignored, so this behaves exactly like the Context-only
        // constructor.
        GlassControlInit(context);
    }

    public GlassControl(Context context, GlassStatusListener listener) {
        GlassControlInit(context);
        mListener = listener;
        // Registration has to follow GlassControlInit because mGlassSDK is only assigned there.
        mGlassSDK.registerListener(mListener);
    }

    public void GlassControlInit(Context context) {
        Log.d(TAG, "create Glass Control");
        mGlassSDK = GlassSDK.getInstance(context);
        // GlassSDK is given this object, and onPause, onResume and GlassControlRelease later
        // identify the control by the same reference.
        NativeHandle = mGlassSDK.GlassControlInit(this);
        mReportMaker = new ReportMaker();
        mContext = context;
    }

    /**
     * Unregisters the listener and hands this object back to GlassSDK; later calls still pass the
     * stored NativeHandle.
     */
    public void Release() {
        Log.d(TAG, "release Glass Control");
        mGlassSDK.unRegisterListener(mListener);
        mGlassSDK.GlassControlRelease(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.d(TAG, "finalize Glass Control");
    }

    public void onPause() {
        Log.d(TAG, "GlassControl onPause");
        mGlassSDK.onPause(this);
    }

    public void onResume() {
        Log.d(TAG, "GlassControl onResume");
        mGlassSDK.onResume(this);
    }

    public String GetFirmwareVersion() {
        return mGlassSDK.GetFirmwareVersion(NativeHandle);
    }

    public String GetHardwareVersion() {
        return mGlassSDK.GetHardwareVersion(NativeHandle);
    }

    public void GlassReboot() {
        mGlassSDK.GlassReboot(NativeHandle, 0);
    }

    public void GlassReboot(int opt) {
        mGlassSDK.GlassReboot(NativeHandle, opt);
    }

    /**
     * Picks the reboot option by device type: 0x03 when DeviceUtil.is9211 accepts the device, 0xB0
     * when isMCU does. Any other device is not rebooted, and the method returns false.
     */
    public boolean SwitchToUpdateMode(UsbDevice usbDevice) {
        if (DeviceUtil.is9211(usbDevice)) {
            Log.d(TAG, "switch to 9211");
            return mGlassSDK.GlassReboot(NativeHandle, 0x03);
        } else if (DeviceUtil.isMCU(usbDevice)) {
            Log.d(TAG, "switch to mcu");
            return mGlassSDK.GlassReboot(NativeHandle, 0xB0);
        }

        return false;
    }

    public boolean GlassSetKeyMaskMode(int flag) {
        return mGlassSDK.GlassSetKeyMaskMode(NativeHandle, flag);
    }

    public boolean GlassSetDisplayMode(DISPLAY_MODE mode) {
        return mGlassSDK.GlassSetDisplayMode(NativeHandle, mode.value);
    }

    @Deprecated
    public boolean Set3DMode() {
        return this.GlassSetDisplayMode(DISPLAY_MODE.MODE_3D);
    }

    @Deprecated
    public boolean Set2DMode() {
        return this.GlassSetDisplayMode(DISPLAY_MODE.MODE_2D);
    }

    public boolean SetVolume(int value) {
        return mGlassSDK.SetVolume(NativeHandle, value);
    }

    public boolean SetBrightness(int value) {
        // This single-argument form always targets brightness index 0, while the (index, value)
        // overload below can address other indices.
        return mGlassSDK.SetBrightness(NativeHandle, 0x0, value);
    }

    public boolean SetDisplayShift(DISPLAY_CHANNEL channel, int shift_x, int shift_y) {
        // The channel goes to the device as its ordinal; the two shift values are passed through
        // unchecked.
        return mGlassSDK.SetDisplayShift(NativeHandle, channel.ordinal(), shift_x, shift_y);
    }

    public boolean SetDisplayTimeout(int timeout) {
        return mGlassSDK.SetDisplayTimeout(NativeHandle, timeout);
    }

    public boolean SetBrightness(int index, int value) {
        return mGlassSDK.SetBrightness(NativeHandle, index, value);
    }

    public int GlassGetKeyMaskMode() {
        return mGlassSDK.GlassGetKeyMaskMode(NativeHandle);
    }

    public int GetBrightness() {
        return mGlassSDK.GetBrightness(NativeHandle, 0x0);
    }

    public int GetVolume() {
        return mGlassSDK.GetVolume(NativeHandle);
    }

    public int GetBrightness(int index) {
        return mGlassSDK.GetBrightness(NativeHandle, index);
    }

    public int GetPermission() {
        return mGlassSDK.GetPermission(NativeHandle);
    }

    public int GetDisplayMode() {
        return mGlassSDK.GetDisplayMode(NativeHandle);
    }

    public int GetEventFreq() {
        return mGlassSDK.GetEventFreq(NativeHandle);
    }

    public int GetVendorId() {
        return mGlassSDK.GetVendorId(NativeHandle);
    }

    public int GetProductId() {
        return mGlassSDK.GetProductId(NativeHandle);
    }

    public String GetProductName() {
        return mGlassSDK.GetProductName(NativeHandle);
    }

    public String GetSerialNumber() {
        return mGlassSDK.GetSerialNumber(NativeHandle);
    }

    public String GetPCBA() {
        return mGlassSDK.GetPCBA(NativeHandle);
    }

    public String GetTypeID() {
        return mGlassSDK.GetTypeID(NativeHandle);
    }

    public String GetSeed() {
        return mGlassSDK.GetSeed(NativeHandle);
    }

    public String GetOpticalID() {
        return mGlassSDK.GetOpticalID(NativeHandle);
    }

    public boolean GetVsyncStatus() {
        return mGlassSDK.GetVsyncStatus(NativeHandle);
    }

    public boolean SetEventFreq(EventFreq freq) {
        return mGlassSDK.SetEventFreq(NativeHandle, freq.ordinal());
    }

    public String GetDpVersion() {
        return mGlassSDK.GetDpVersion(NativeHandle);
    }

    public String GetDpStatus() {
        return mGlassSDK.GetDpStatus(NativeHandle);
    }

    public boolean Unlock(String key) {
        return mGlassSDK.Unlock(NativeHandle, key);
    }

    public boolean CheckNewFirmware(UsbDevice usbDevice, String firmware_target) {
        // The current version is read from the device on each call, and GlassVersionUtil judges it
        // against firmware_target for this device type.
        String fw_version = this.GetFirmwareVersion();
        Log.d(TAG, "firmware version: " + fw_version + " target version: " + firmware_target);

        return GlassVersionUtil.CheckNewFirmware(usbDevice, fw_version, firmware_target);
    }

    public int FirmwareVersionCompare(final UsbDevice usbDevice,
            final String s1, final String s2) {
        return GlassVersionUtil.FirmwareVersionCompare(
                usbDevice, s1, s2);
    }

    @Deprecated
    public boolean CheckNewFirmware() {
        String fw_version = this.GetFirmwareVersion();
        String firmware_target = this.GetSDKFirmwareVersion();
        Log.d(TAG, "firmware version: " + fw_version + " target version: " + firmware_target);

        // Target comes first and current second, so this returns true only when
        // GlassUpgrade.FwVersionCompare(target, current) is positive.
        return (this.FirmwareVersionCompare(firmware_target, fw_version) > 0);
    }

    @Deprecated
    public boolean UpgradeFirmware(GlassUpgradeListener listener, boolean force) {
        // With force false, it returns false without touching the device unless CheckNewFirmware
        // reports a newer bundled version; with force true, the check is skipped.
        if (!force && !this.CheckNewFirmware())
            return false;

        String hw_version = this.GetHardwareVersion();
        GlassUpgrade mGlassUpgrade = new GlassUpgrade(mContext);
        if (mGlassUpgrade.prepareUpgrade(hw_version, listener)) {
            // Uses the same reboot option 0xB0 that SwitchToUpdateMode sends for MCU devices, and
            // only after prepareUpgrade succeeded for this hardware version.
            this.GlassReboot(0xB0);
            return true;
        }
        return false;
    }

    @Deprecated
    public boolean UpgradeFirmware(GlassUpgradeListener listener) {
        return this.UpgradeFirmware(listener, false);
    }

    @Deprecated
    public String GetSDKFirmwareVersion() {
        String hw_version = this.GetHardwareVersion();
        // A new GlassUpgrade is built on every call, and the bundled version is looked up by the
        // device's hardware version.
        GlassUpgrade mGlassUpgrade = new GlassUpgrade(mContext);

        return mGlassUpgrade.getSDKFirmwareVersion(hw_version);
    }

    @Deprecated
    public int FirmwareVersionCompare(final String s1, final String s2) {
        return GlassUpgrade.FwVersionCompare(s1, s2);
    }

    public boolean SyncTimeStamp() {
        return mGlassSDK.SyncTimeStamp(NativeHandle);
    }

    public boolean GlassWriteFile(String path) {
        return mGlassSDK.GlassWriteFile(NativeHandle, path);
    }

    public boolean GlassReadFile(String path) {
        return mGlassSDK.GlassReadFile(NativeHandle, path);
    }

    public String GlassReadFileToString(String path) {
        return mGlassSDK.GlassReadFileToString(NativeHandle, path);
    }

    public boolean GlassDelFile(String path) {
        return mGlassSDK.GlassDelFile(NativeHandle, path);
    }

    public boolean GlassSearchFile(String name) {
        return mGlassSDK.GlassSearchFile(NativeHandle, name);
    }

    public int GlassListFile() {
        return mGlassSDK.GlassListFile(NativeHandle);
    }

    public String[] GlassListFileName() {
        return mGlassSDK.GlassListFileName(NativeHandle);
    }

    public long[] GlassGetTimeNano() {
        // Prefers the USB serial clock while that link is open and otherwise asks the native
        // handle.
        if (mGlassSDK.isUsbSerialOpen())
            return mGlassSDK.getUsbSerialTimeNano();
        return mGlassSDK.GlassGetTimeNano(NativeHandle);
    }

    public boolean SetTouchReport(byte[] report) {
        // Every inject method below ends here, so touch, key, joystick and mouse reports all share
        // this one transport.
        return mGlassSDK.SetTouchReport(NativeHandle, report);
    }

    public boolean injectMotionEvent(View view, MotionEvent motionEvent) {
        // This overload also hands the View to ReportMaker, while the overload below builds the
        // report from the event alone.
        byte[] report = mReportMaker.makeTouchEvent(view, motionEvent);
        return this.SetTouchReport(report);
    }

    public boolean injectMotionEvent(MotionEvent motionEvent) {
        byte[] report = mReportMaker.makeTouchEvent(motionEvent);
        return this.SetTouchReport(report);
    }

    public boolean injectKeyEvent(KeyEvent keyEvent) {
        byte[] report = mReportMaker.makeKeyEvent(keyEvent);
        return this.SetTouchReport(report);
    }

    public boolean injectJoystickEvent(KeyEvent keyEvent) {
        byte[] report = mReportMaker.makeJoyStickEvent(keyEvent);
        return this.SetTouchReport(report);
    }

    public boolean injectMouseEvent(MotionEvent motionEvent) {
        byte[] report = mReportMaker.makeMouseEvent(motionEvent);
        return this.SetTouchReport(report);
    }

    public boolean SwitchIMUMode(int mode, int odr) {
        return false;
    }
}
