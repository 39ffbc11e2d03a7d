/*
 * Gives the app one object through which it reads device, app and network details and drives
 * platform actions, most of them forwarded unchanged to the SystemInfoService singleton held in a
 * static field. Some work is done here directly: mapping the service's network text to
 * NetworkType, scanning local interfaces for an IP, checking the active connection and the headset
 * profile, registering and later unregistering the shared BluetoothStatusReceiver, and changing an
 * activity's status bar on its UI thread. getInstance runs the service's initialize once, so
 * instance methods reached through it find the service already initialized. initBluetooth is meant
 * to precede androidExit, which removes the receiver before the service shuts down.
 */
package com.iqiyi.vr.systemservice;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.iqiyi.vr.pushmessage.PushMessageService;
import com.iqiyi.vr.pushmessage.PushNotifictationMessagehandler;
import com.iqiyi.vr.receivers.BluetoothStatusReceiver;
import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;
import com.velreren.vr.privacy.LicenseUtil;
import com.velreren.vr.service.systeminfo.SystemInfoCallback;
import com.velreren.vr.service.systeminfo.SystemInfoService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SystemInfo {
    private static final String TAG = "SystemInfo";
    /**
     * Created lazily under the class lock in getInstance. It has no instance fields, so all state
     * lives in the static fields and the service.
     */
    private static SystemInfo instance = null;
    private static Application appContext = null;

    /**
     * Fetched once when the class loads, before any getInstance call. All methods therefore use
     * the same service object, which getInstance initializes separately.
     */
    private static SystemInfoService mSystemInfoService;

    static {
        mSystemInfoService = SystemInfoService.getInstance();
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and run initialize twice.
     * After the first call it only returns the cached object.
     */
    public static synchronized SystemInfo getInstance() {
        if (instance == null) {
            appContext = VRApplication.getInstance();
            instance = new SystemInfo();
            mSystemInfoService.initialize(null);
        }
        return instance;
    }

    public void InitializeChannelInfo(String cName,String cUUID) {
        mSystemInfoService.InitializeChannelInfo(cName,cUUID);
    }

    public void RegisterPhoneCallReceiver() {
        mSystemInfoService.RegisterPhoneCallReceiver();
    }

    public void copyCAFile(String cnfName) {
        mSystemInfoService.copyCAFile(cnfName);
    }

    public void setCallback(SystemInfoCallback callback) {
        mSystemInfoService.setCallback(callback);
    }


    public void loadPlayerLibrary() {
        Logger.d(TAG, "Load Player Libraries --");
        mSystemInfoService.loadPlayerLibrary();
    }

    public enum NetworkType {
        NONE,
        WIFI,
        MOBILE
    }

    /**
     * Maps the service's text to three cases. Null or empty gives NONE, and exactly "WIFI" or
     * "Ethernet" gives WIFI, so wired links also count as WIFI. Any other non-empty text gives
     * MOBILE. The comparison is case-sensitive, so "wifi" falls through to MOBILE.
     */
    public NetworkType getNetworkType() {
        String info = getNetworkInfo();
        if (TextUtils.isEmpty(info)) {
            return NetworkType.NONE;
        }

        if ("WIFI".equals(info) || "Ethernet".equals(info)) {
            return NetworkType.WIFI;
        }
        return NetworkType.MOBILE;
    }

    public String getNetworkInfo() {
        return mSystemInfoService.getNetworkInfo();
    }

    public void initIQIDSDK() {
        mSystemInfoService.initIQIDSDK();
    }

    public String getImei() {
        return "";
    }

    public String getImsi() {
        return "";
    }

    public String getIQID() {
        return mSystemInfoService.getIQID();
    }

    public String getBaseIQID() {
        return mSystemInfoService.getBaseIQID();
    }

    public String getRID() {
        return mSystemInfoService.getRID();
    }

    public String getDeviceId() {
        return mSystemInfoService.getDeviceId();
    }

    public String getAndroidId() {
        return mSystemInfoService.getAndroidId();
    }

    public String getQyid() {
        return mSystemInfoService.getQyid();
    }

    public String getMobileDeviceId() {
        return mSystemInfoService.getMobileDeviceId();
    }

    public float getVolume() {
        return mSystemInfoService.getVolume();
    }

    public void setVolume(float volume) {
        mSystemInfoService.setVolume(volume);
    }

    public String getVersionNameWithChannel() {
        return mSystemInfoService.getVersionNameWithChannel();
    }

    public long getVersionCode() {
        return mSystemInfoService.getVersionCode();
    }

    public String getVersionName() {
        return mSystemInfoService.getVersionName();
    }

    public String getLiteVersionName() {
        return mSystemInfoService.getLiteVersionName();
    }

    public String getChannelName() {
        return mSystemInfoService.getChannelName();
    }

    public String getChannelUuid() {
        return mSystemInfoService.getChannelUuid();
    }

    public String getFvValue() {
        return mSystemInfoService.getFvValue();
    }

    public void copyToClipboard(String label) {
        mSystemInfoService.copyToClipboard(label);
    }

    public String getDownloadPath() {
        return mSystemInfoService.getDownloadPath();
    }

    public String getAndroidPath(String folderName) {
        return mSystemInfoService.getAndroidPath(folderName);
    }

    public String getGuid() {
        return mSystemInfoService.getGuid();
    }

    public void refreshGuid() {
        mSystemInfoService.refreshGuid();
    }

    public String getNetworkInfoProperty() {
        return mSystemInfoService.getNetworkInfoProperty();
    }

    public long getFreeSpace() {
        return mSystemInfoService.getFreeSpace();
    }

    public long getTotalSpace() {
        return mSystemInfoService.getTotalSpace();
    }

    public void openNetworkSettings(Activity activity) {
        mSystemInfoService.openNetworkSettings(activity);
    }

    public boolean checkIfBluetoothEnabled() {
        return mSystemInfoService.checkIfBluetoothEnabled();
    }

    public void openBluetoothSettings(Activity activity) {
        mSystemInfoService.openBluetoothSettings(activity);
    }

    public void openAppSettings(Activity activity) {
        mSystemInfoService.openAppSettings(activity);
    }

    public boolean checkNotificationEnabled() {
        return mSystemInfoService.checkNotificationEnabled();
    }

    public void installApp(Activity activity, String appName) {
        mSystemInfoService.installApp(activity, appName);
    }

    public boolean isAppInstalled(Activity activity, String appName) {
        return mSystemInfoService.isAppInstalled(activity, appName);
    }

    public void downloadApp(Activity activity, String appPackage) {
        mSystemInfoService.downloadApp(activity, appPackage);
    }

    public void openApp(Activity activity, String appPackage) {
        mSystemInfoService.openApp(activity, appPackage);
    }

    public int getAppVersion(Activity activity, String appPackage) {
        return mSystemInfoService.getAppVersion(activity, appPackage);
    }

    public String getConnectedUsbDevice() {
        return mSystemInfoService.getConnectedUsbDevice();
    }

    public void openDevice() {
        mSystemInfoService.openDevice();
    }

    public String getDeviceSN() {
        return mSystemInfoService.getDeviceSN();
    }

    public boolean isGlassIn3D() {
        return mSystemInfoService.isGlassIn3D();
    }

    public void to2D() {
        mSystemInfoService.to2D(null);
    }

    public void to3D() {
        mSystemInfoService.to3D(null);
    }

    public void toHalf3D() {
        mSystemInfoService.toHalf3D();
    }

    public void androidExit() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example without an adapter or before initBluetooth. That case is logged.
        try {
            VRApplication.getInstance().unregisterReceiver(BluetoothStatusReceiver.getInstance());
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "unregisterReceiver : " + e.toString());
        }
        // Reached whether or not the unregister above succeeded, because its failure is caught and
        // logged.
        mSystemInfoService.androidExit();
    }

    /**
     * Looks at whichever network is currently active, of any type. No active network gives false,
     * and a connection that is still being set up already counts as connected.
     */
    public boolean getNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) VRApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return mWiFiNetworkInfo != null ? mWiFiNetworkInfo.isConnectedOrConnecting() : false;
    }


    public static String getIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        return ip.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.e(TAG, "SocketException : " + ex.toString());
        } catch (Exception ex) {
            Logger.e(TAG, "Exception : " + ex.toString());
        }
        return null;
    }

    public String getMacAdress() {
        return mSystemInfoService.getMacAdress();
    }

    public int getCellularOperatorType() {
        return mSystemInfoService.getCellularOperatorType();
    }

    public boolean isWiredHeadsetOn() {
        return mSystemInfoService.isWiredHeadsetOn();
    }

    public boolean isBluetoothHeadsetOn() {
        // getDefaultAdapter() returns null on devices without an adapter, which gives false.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        // Checks only the headset profile's connection state, so a device connected only for media
        // audio over A2DP gives false.
        return adapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
    }

    public String getIntentInfo() {
        return mSystemInfoService.getIntentInfo();
    }

    /**
     * Subscribes the shared receiver to the four actions it handles. It registers on the
     * application rather than an activity, so delivery continues across activities until
     * androidExit unregisters it. The callback must be set on BluetoothStatusReceiver separately.
     */
    public void initBluetooth() {
        // Registration is skipped without an adapter. androidExit's unregister then fails and is only logged.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            //注册广播
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            VRApplication.getInstance().registerReceiver(BluetoothStatusReceiver.getInstance(), filter);
        }
    }

    /**
     * The push handler is initialized with the given flag first, and then the push service checks
     * its cached messages. Both steps run on the calling thread.
     */
    public void initPushService(boolean init) {
        Logger.i(TAG, "initPushService : " + init);
        PushNotifictationMessagehandler.getInstance().init(init);
        PushMessageService.getInstance().checkCacheMsg();
    }

    /**
     * Records the agreement through LicenseUtil with the application context, so it is not tied to
     * any activity's lifetime.
     */
    public void agreementPrivacy(){
        Logger.i(TAG, "agreementPrivacy");
        LicenseUtil.saveLicenseValue(VRApplication.getInstance());
    }

    public void initWebView(){
        mSystemInfoService.initWebView();
    }

    public String getUserAgent(){
        return mSystemInfoService.getUserAgent();
    }

    public int[] getSecondDisplayCutSize() {
        return mSystemInfoService.getSecondDisplayCutSize();
    }

    /**
     * A null activity is ignored. The work goes through runOnUiThread because window and decor
     * view changes must happen on the UI thread. If the caller is already on that thread the block
     * runs at once, otherwise later, so failures inside are only logged and never reach the
     * caller.
     */
    public void showStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        
        activity.runOnUiThread(() -> {
            try {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();

                // 先清除全屏窗口标志
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // clearFlags above clears only FLAG_FULLSCREEN from hideStatusBar and keeps flags
                // set elsewhere on this window. These two are added as well.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                // 确保状态栏可见
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The transparent color, together with LAYOUT_FULLSCREEN below, lets content
                    // draw behind the status bar. Window.setStatusBarColor exists only from
                    // Lollipop, hence the guard.
                    window.setStatusBarColor(Color.TRANSPARENT);
                }

                // 设置系统UI可见性标志：显示状态栏，布局延伸到状态栏下，浅色状态栏（深色图标）
                int flags = View.SYSTEM_UI_FLAG_VISIBLE |  // 显示状态栏
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;


                // Replaces the whole flag word rather than adding to the current one, so system UI
                // flags set earlier, such as hidden navigation, are cleared.
                // SYSTEM_UI_FLAG_VISIBLE is zero, which leaves only layout-fullscreen and
                // light-status-bar set.
                decorView.setSystemUiVisibility(flags);
            } catch (Exception e) {
                Log.e(TAG, "showStatusBar failed: " + e.getMessage(), e);
            }
        });
    }

    public void hideStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        
        // Posted to the UI thread like showStatusBar. Calling it again only re-adds the same flag.
        activity.runOnUiThread(() -> {
            try {
                // Only adds FLAG_FULLSCREEN and leaves the system UI flags alone. showStatusBar
                // removes it with clearFlags(FLAG_FULLSCREEN).
                Window window = activity.getWindow();

                // 使用FLAG_FULLSCREEN隐藏状态栏
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch (Exception e) {
                Log.e(TAG, "hideStatusBar failed: " + e.getMessage(), e);
            }
        });
    }

    /**
     * @param isLight       true为浅色状态栏（深色图标），false为深色状态栏（浅色图标）
     * @param activity      当前Activity
     */
    public void setStatusBarColor(boolean isLight, Activity activity) {
        if (activity == null) {
            return;
        }
        
        activity.runOnUiThread(() -> {
            try {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();

                // The light-status-bar flag takes effect only when the window draws system bar
                // backgrounds, so this window flag is added on every call before the bit is
                // changed.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Starts from the current flags so only the light-status-bar bit changes. For
                    // example, layout-fullscreen set by showStatusBar stays set whichever way
                    // isLight goes.
                    int flags = decorView.getSystemUiVisibility();

                    if (isLight) {
                        // 设置深色图标（浅色背景）
                        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    } else {
                        // 设置浅色图标（深色背景）
                        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }

                    decorView.setSystemUiVisibility(flags);
                } else {
                    // Android 6.0以下不支持
                    Logger.i(TAG, "Light status bar requires API 23+");
                }
            } catch (Exception e) {
                Log.e(TAG, "setStatusBarColor failed: " + e.getMessage(), e);
            }
        });
    }
}
