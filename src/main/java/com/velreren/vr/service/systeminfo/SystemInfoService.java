/*
 * Central singleton through which the app reads device, app, network, storage and audio details,
 * keeps persistent device identifiers, opens system screens and other apps, and drives glasses
 * attached over USB. getInstance builds it once and runs initialize, which registers the network,
 * volume and USB receivers, loads channel info, wires the RKGlassDevice and XREALManager listeners
 * and probes the USB devices already attached. The receivers, the glasses listeners and the SDK
 * start all report through the one SystemInfoCallback given to setCallback, and every report is
 * skipped while that callback is null. The display-mode methods pick XREALManager or RKGlassDevice
 * by the isXrealDevices flag, which only the XREALManager status listener changes. The identifier
 * getters look first in shared preferences and then in a file on external storage, and create a
 * new value only when both are empty.
 */
package com.velreren.vr.service.systeminfo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;
import com.velreren.vr.service.VRService;
import com.velreren.vr.service.VRServiceCallback;
import com.velreren.vr.service.player.PlayerUtil;
import com.velreren.vr.utils.PermissionUtil;
import com.velreren.vr.utils.SharedPrefUtils;
import com.velreren.vr.utils.StringUtils;
import com.velreren.vr.utils.UiHandler;
import com.velreren.vr.utils.Utility;
import com.qualerix.axr.phone.glassdevice.RKGlassDevice;
import com.qualerix.axr.phone.glassdevice.callback.OnGlassDeviceConnectListener;
import com.qualerix.axr.phone.glassdevice.callback.OnUSBDevicePermissionListener;
import com.beltetec.mergeaar.XREALManager;
import com.beltetec.mergeaar.callback.IGlassesStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.velreren.video.Config;
import org.velreren.video.DeviceId;
import org.velreren.video.v2.IParamProvider;
import org.velreren.video.v2.net.impl.OkHttpFetcher;

/**
 * Extends VRService, whose status field is the once-only guard for initialize: a value of 0 means
 * initialization has already run.
 */
public class SystemInfoService extends VRService {

    private static final String TAG = "SystemInfoService";

    /**
     * The only listener for every event this class reports; it stays null until setCallback, and
     * each report checks it first, so events before that point are lost.
     */
    private SystemInfoCallback systemInfoCallback;

    /**
     * Session id made when the singleton is built; getGuid returns the same value until
     * refreshGuid replaces it with a new random UUID.
     */
    private String mGuid = UUID.randomUUID().toString();
    /**
     * The channel fields keep "notset" (and fv keeps the empty string) until initialize reads the
     * packaged channel info or InitializeChannelInfo overwrites the name and uuid.
     */
    private String mChannelName = "notset";
    private String mChannelUuid = "notset";
    private String mFvValue = "";
    /**
     * Comma-joined SIM operator codes; getCellularOperatorType searches these strings with
     * contains, so a code matches when it appears anywhere inside one of them.
     */
    private String mOperator_Mobile = "46000,46002,46004,46007,46008";
    private String mOperator_Unicom = "46001,46006,46009";
    private String mOperator_Telecom = "46003,46005,46011";
    private String mOperator_Tietong = "46020";

    /**
     * Shared-preferences key and external file name that getQyid uses for its two cache layers.
     */
    private static final String QYID_KEY = "ivr_qyid";
    private static final String QYID_SAVE_FILE_NAME = "qyid.dat";
    private static final String QYIDV2_KEY = "ivr_qyid_v2";
    private static final String QYIDV2_SAVE_FILE_NAME = "qyidv2.dat";
    /**
     * Key under which getDeviceId caches its id in the app's VR shared preferences, separate from
     * the SharedPrefUtils store used for the qyid.
     */
    private static final String SHAREDPREFERENCE_DEVICEID =
            "SHAREDPREFERENCE_DEVICEID";

    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Built together with the field so registration and unregistration always act on the same
     * receiver object, which unregisterReceiver requires.
     */
    private VolumeReceiver volumeReceiver = new VolumeReceiver();

    private UsbBroadcastReceiver usbBroadcastReceiver;

    private PhoneCallReceiver mCallReceiver = new PhoneCallReceiver();
    /**
     * Set to true just before registering, so registerPhoneCallReceiver registers the receiver at
     * most once.
     */
    private Boolean mCallReceiverRegisterd = false;

    private AudioManager mAudioManager;

    private UsbManager usbManager;
    /**
     * Snapshot of attached devices taken by getConnectedUsbDevice; it is null until that method
     * first runs, and USB attach broadcasts do not refresh it.
     */
    private HashMap<String, UsbDevice> usbDevices;
    /**
     * Holds at most one open USB connection; openDevice closes the previous one before opening the
     * next.
     */
    private UsbDeviceConnection connection;

    private boolean isXrealDevices = false;     // 是否存在xreal眼镜


    /**
     * Copies text to the system clipboard under the label "text"; it runs through mUiHandler so
     * the clipboard is touched on the main thread whichever thread called copyToClipboard.
     */
    private class CopyToClipboardRunnable implements Runnable {
        private String text;

        public CopyToClipboardRunnable(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            ClipboardManager clipboard = (ClipboardManager) VRApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("text", text);
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance.
     */
    private static SystemInfoService instance;
    private Handler mUiHandler;
    private DisplayManager displayManager;

    /**
     * Only fetches system services from the application context and builds receiver objects;
     * nothing is registered with the system until initialize runs.
     */
    private SystemInfoService() {
        mUiHandler = new UiHandler(Looper.getMainLooper());

        networkChangeReceiver = new NetworkChangeReceiver();
        usbBroadcastReceiver = new UsbBroadcastReceiver();
        mAudioManager =
                (AudioManager) VRApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

        usbManager =
                (UsbManager) VRApplication.getInstance().getSystemService(Context.USB_SERVICE);

        displayManager = (DisplayManager) VRApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE);
    }

    /**
     * Synchronized so concurrent first calls build a single instance; initialize(null) runs inside
     * the lock, so no caller receives an uninitialized instance and the first caller pays for
     * receiver registration and USB probing.
     */
    public static synchronized SystemInfoService getInstance() {
        if (instance == null) {
            instance = new SystemInfoService();
            instance.initialize(null);
        }
        return instance;
    }

    @Override
    public int initialize(VRServiceCallback callback) {
        // Returning early keeps the receivers and glasses listeners from being registered a second
        // time when initialize is called again; any other status value lets setup proceed.
        if (status == 0) {
            return status;
        }

        // Marked done before the steps below run, so a later call returns early even if one of
        // these steps throws.
        status = 0;

        registerNeworkChangeReceiver(); // 监听网络状态改变
        registerVolumeChangeReceiver();
        registerUseDevicesReceiver();

        // IsNeedChannel returns true unconditionally, so the packaged channel info is always read
        // here.
        if (IsNeedChannel()) {
            // Initialize channel info at first time which will be initialized again if unity called InitializeChannelInfo later
            String[] channelInfo = WalleChannelInfo.getWalleChannelInfo();
            // The array slots hold the channel name, the fv value and the channel uuid, in that
            // order.
            mChannelName = channelInfo[0];
            mFvValue = channelInfo[1];
            mChannelUuid = channelInfo[2];
            Logger.i(TAG, "Initialize channel info(walle):" + mChannelName + "," + mFvValue + "," + mChannelUuid);
        }

        // 设置USB监听
        RKGlassDevice.getInstance().init(new OnGlassDeviceConnectListener() {
            @Override
            public void onGlassDeviceConnected(UsbDevice usbDevice) {
                // Each time the glasses connect, USB permission is requested at once; the answer
                // arrives in the permission listener registered next.
                RKGlassDevice.getInstance().requestUSBDevicePermission();
            }

            @Override
            public void onGlassDeviceDisconnected() {

            }
        });

        // 设置USB权限监听
        RKGlassDevice.getInstance().setUSBDevicePermissionCallback(new OnUSBDevicePermissionListener() {
            @Override
            public void onUSBDevicePermissionConfirm(UsbDevice usbDevice) {
                // The host is told the glasses may be used, and appResume then moves this app's
                // task to the front.
                if (systemInfoCallback != null) {
                    systemInfoCallback.onUSBDevicePermissionConfirm();
                }
                appResume();
            }

            @Override
            public void onUSBDevicePermissionCanceled(UsbDevice usbDevice) {

                // A refusal is only reported; there is no retry and no task switch.
                if (systemInfoCallback != null) {
                    systemInfoCallback.onUSBDevicePermissionCanceled();
                }

            }
        });

        Logger.i(TAG, "start glass type = " + XREALManager.getInstance().getGlassesType());
        XREALManager.getInstance().init("YOUR_XREAL_SDK_LICENSE_KEY");
        XREALManager.getInstance().setIGlassesStatus(new IGlassesStatus() {
            @Override
            public void onGlassesStatus(Status status) {
                Logger.i(TAG, "now sdk status = " + status);
                // isXrealDevices changes only here. It decides whether the display-mode calls go
                // to XREAL or to Qualerix.
                if (status == Status.sdkSuccess) {
                    isXrealDevices = true;
                } else {
                    isXrealDevices = false;
                }
            }
        });

        // Must run before the isEmpty check, because this call is what fills usbDevices, which is
        // null until then.
        getConnectedUsbDevice();
        // The XREAL SDK is started here only when a device is already attached; later attachments
        // start it from UsbBroadcastReceiver.
        if (!usbDevices.isEmpty()) {
            TryInitXrealSDK();
        }


        if (callback != null) {
            callback.onInitializeStatus(status);
        }
        return status;
    }

    /**
     * Starts XREALManager unless its status listener has already reported success. A true start
     * result reports the permission as confirmed and brings the app forward, just as an
     * RKGlassDevice permission grant does, while a false result is only logged. It is called from
     * initialize and on every USB attach, so the isXrealDevices check is what stops repeated
     * starts once the SDK is up.
     */
    private void TryInitXrealSDK() {
        Logger.i(TAG, "TryInitXrealSDK  ,isXrealDevices= " + isXrealDevices);

        if (isXrealDevices) {
            return;
        }
        XREALManager.getInstance().start(b -> {
            Logger.i(TAG, "start result = " + b);
            if (b) {
                if (systemInfoCallback != null) {
                    systemInfoCallback.onUSBDevicePermissionConfirm();
                }
                appResume();
            }
            Logger.i(TAG, " sdkSuccess = " + XREALManager.getInstance().isSdkSuccess());
            Logger.i(TAG, " sn  = " + XREALManager.getInstance().getSN());
            Logger.i(TAG, " glass type = " + XREALManager.getInstance().getGlassesType());
        });
    }

    /**
     * Refreshes usbDevices from UsbManager and returns the product name of the first device in the
     * map's iteration order, logging only that device; it returns "" when nothing is attached.
     * HashMap order is unspecified, so with several devices the returned name is not fixed.
     */
    public String getConnectedUsbDevice() {

        usbDevices = usbManager.getDeviceList();

        if (!usbDevices.isEmpty()) {
            for (UsbDevice device : usbDevices.values()) {
                Logger.i(TAG,
                        "Device: " + device.getDeviceName() + ", Vendor ID: " + device.getVendorId() + ", Product ID: "
                                + device.getProductId() + ", Product name: " + device.getProductName());
                return device.getProductName();
            }
        } else {
            Logger.i(TAG,
                    "No USB devices connected");
        }
        return "";
    }

    public String getDeviceSN() {
        return XREALManager.getInstance().getSN();
    }

    /**
     * 打开所有已连接的USB设备
     */
    public void openDevice() {

        // Iterates the snapshot from the last getConnectedUsbDevice call; because each open closes
        // the previous connection, only the last device visited remains open in connection.
        for (UsbDevice device : usbDevices.values()) {
            openDevice(device);
        }
    }

    /**
     * A null device is ignored. UsbManager.openDevice returns null when the device cannot be
     * opened, for example without USB permission, and that null is then stored in connection.
     */
    private void openDevice(UsbDevice device) {
        if (device != null) {
            //打开USB设备
            if (connection != null) {
                connection.close();
            }
            connection = usbManager.openDevice(device);
            Logger.i(TAG, "openDevice" + device.toString());
        }
    }


    /**
     * XREAL is used only while its SDK has reported success. Otherwise the call goes to the Qualerix
     * device.
     */
    public void to2D(View view) {
        if (isXrealDevices) {
            XREALManager.getInstance().switchTo2D(result -> Logger.i(TAG, "switchTo2D result = " + result));
        } else {
            RKGlassDevice.getInstance().setDisplayMode(RKGlassDevice.GlassDisplayMode.MODE_2D);
        }
    }

    /**
     * 切换到3D模式
     */
    public void to3D(View view) {
        if (isXrealDevices) {
            XREALManager.getInstance().switchTo3D(result -> Logger.i(TAG, "switchTo3D result = " + result));
        } else {
            RKGlassDevice.getInstance().setDisplayMode(RKGlassDevice.GlassDisplayMode.MODE_3D);
        }
    }

    /**
     * Acts only on XREAL glasses. With Qualerix glasses nothing changes.
     */
    public void toHalf3D() {
        if (isXrealDevices) {
            // 2D sbs like 3D
            XREALManager.getInstance().switchTo2DSBS(result -> Logger.i(TAG, "switchTo2DSBS result = " + result));
        }
    }

    /**
     * Asks whichever SDK currently owns the glasses: with XREAL it returns true when is3DDisplay
     * returns 0, otherwise true when RKGlassDevice reports MODE_3D.
     */
    public boolean isGlassIn3D() {

        if (isXrealDevices) {
            return XREALManager.getInstance().is3DDisplay() == 0;
        } else {
            return RKGlassDevice.getInstance().getDisplayMode() == RKGlassDevice.GlassDisplayMode.MODE_3D;
        }

    }

    /**
     * Scans up to 100 running tasks and moves the first one whose top activity belongs to this
     * package to the front, returning true. It returns false when no task matches or when any step
     * throws, for example on a task without a top activity.
     */
    public boolean appResume() {
        Logger.d(TAG, "appResume");
        try {
            ActivityManager am = (ActivityManager) VRApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);

            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.topActivity.getPackageName().equals(VRApplication.getInstance().getPackageName())) {
                    am.moveTaskToFront(info.id, 0);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overrides the channel name and uuid read in initialize, while the fv value stays as
     * initialize left it; getVersionNameWithChannel and initIQIDSDK see the new values only if
     * they run after this call.
     */
    public void InitializeChannelInfo(String channelName, String channelUdid) {

        mChannelName = channelName;
        mChannelUuid = channelUdid;

        Logger.i(TAG, "Initialize channel info(unity):" + mChannelName + "," + mChannelUuid);
    }

    public void loadPlayerLibrary() {
        PlayerUtil.getInstance().loadQiyiCppLibrary();
    }

    public void setCallback(SystemInfoCallback callback) {
        this.systemInfoCallback = callback;
    }

    /**
     * Copies the bundled cacert.pem asset into path once and keeps an existing file as it is. On
     * an IOException the partial output is deleted so the next call starts over, and both streams
     * are closed in finally in every case.
     */
    public void copyCAFile(String path) {
        File outputFile = new File(path, "cacert.pem");
        if (!outputFile.exists()) {
            AssetManager assetManager = VRApplication.getInstance().getAssets();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("cacert.pem");
                out = new FileOutputStream(outputFile);
                copyFile(in, out);
            } catch (IOException e) {
                Logger.e(TAG, "Failed to copy asset file: " + outputFile, e);
                outputFile.delete();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
            }
        }
    }

    /**
     * Repeated calls register the phone-call receiver only once because of mCallReceiverRegisterd.
     */
    public void RegisterPhoneCallReceiver() {
        registerPhoneCallReceiver();
    }

    /**
     * Builds the DeviceId config from values read once at this point: the channel uuid, the
     * version with channel, and getDeviceId, which may create and persist a device id. The
     * anonymous provider returns these captured values, so later channel changes do not reach it.
     * Any exception is logged and swallowed, and DeviceId.init is then skipped.
     */
    public void initIQIDSDK() {
        try {
            Log.i(TAG, "initIQIDSDK");
            final String channel_key = getChannelUuid();
            final String platform_id = "4_42_422";

            final String app_v = getVersionNameWithChannel();
            final String qyid = getDeviceId();
            Config config = new Config.Builder(VRApplication.getInstance()).paramProvider(new IParamProvider() {
                @Override
                public String getOpenUdid(Context context) {
                    String androidId = Utility.getAndroidID();
                    Log.i(TAG, "initIQIDSDK:getOpenUdid=" + androidId);
                    return androidId;
                }

                @Override
                public Map<String, String> getCommonParams(Context context) {
                    // LinkedHashMap keeps insertion order, so the common params always come out as
                    // platform_id, app_v, qyid.
                    Map<String, String> map = new LinkedHashMap<String, String>();
                    map.put("platform_id", platform_id);
                    map.put("app_v", app_v);
                    map.put("qyid", qyid);
                    return map;
                }

                @Override
                public String getQiyiId(Context context) {
                    return qyid;
                }

                @Override
                public String getChannelKey() {
                    return channel_key;
                }

                @Override
                public String getQyIdV2(Context context) {
                    return "";
                }
            }).networkFetcher(new OkHttpFetcher()).build();
            String msg = String.format("iqid init:channel_key=[%s]platform_id=[%s]app_v=[%s]qyid=[%s]", channel_key, platform_id, app_v, qyid);
            Log.i(TAG, msg);
            DeviceId.init(config);
        } catch (Exception e) {
            Log.e(TAG, "initIQIDSDK:exception:" + e);
        }

        Log.i(TAG, "initIQIDSDK over");
    }

    public String getIQID() {
        return DeviceId.getIQID(VRApplication.getInstance());
    }

    public String getBaseIQID() {
        return DeviceId.getBaseIQID(VRApplication.getInstance());
    }

    public String getRID() {
        return DeviceId.getRID(VRApplication.getInstance());
    }

    /**
     * Looks for the qyid in turn in shared preferences, then in the qyid.dat file on external
     * storage when read permission is held, and finally makes a new value with
     * Utility.create_qyid, which is written to the file only with write permission. Whatever is
     * found or made is stored in preferences, so later calls never read the file. When storage is
     * not mounted the path is "", and the file steps then find nothing and write nothing.
     */
    public String getQyid() {
        String qyid = SharedPrefUtils.getInstance().getString(QYID_KEY, "");
        if (TextUtils.isEmpty(qyid)) {
            final String qyidPath = getInfoSavePath(QYID_SAVE_FILE_NAME);
            if (PermissionUtil.hasSelfPermission(VRApplication.getInstance(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Logger.i(TAG, "qyidPath = " + qyidPath);
                qyid = loadInfo(qyidPath);
            }
            if (TextUtils.isEmpty(qyid)) {
                qyid = Utility.create_qyid();
                if (PermissionUtil.hasSelfPermission(VRApplication.getInstance(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveInfo(qyidPath, qyid);
                }
            }
            SharedPrefUtils.getInstance().putString(QYID_KEY, qyid);
        }

        Logger.i(TAG, "qyid = " + qyid);
        return qyid;
    }


    /**
     * Uses the same lookup chain as getQyid, but with the VR shared preferences and deviceid.dat.
     * Only a value read from the file is length-checked: one whose length is not 49 is treated as
     * absent, replaced by Utility.create_DeviceId and rewritten when write permission is held. The
     * preference write uses apply, so it completes in the background while the value is returned
     * at once.
     */
    public String getDeviceId() {

        SharedPreferences sp =
                VRApplication.getInstance().getVRSharedPreferences();

        String deviceId = sp.getString(
                SHAREDPREFERENCE_DEVICEID, "");

        if (TextUtils.isEmpty(deviceId)) {
            final String deviceIdPath = getInfoSavePath("deviceid.dat");
            if (PermissionUtil.hasSelfPermission(VRApplication.getInstance(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                deviceId = loadInfo(deviceIdPath);
            }
            if (TextUtils.isEmpty(deviceId) || deviceId.length()!=49) {
                deviceId = Utility.create_DeviceId();
                if (PermissionUtil.hasSelfPermission(VRApplication.getInstance(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveInfo(deviceIdPath, deviceId);
                }
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SHAREDPREFERENCE_DEVICEID, deviceId);
            editor.apply();
        }

        Logger.i(TAG, "deviceId=" + deviceId);

        return deviceId;
    }
    /**
     * Returns the qyid rather than getDeviceId; the two ids are created and cached separately.
     */
    public String getMobileDeviceId() {
        return getQyid();
    }

    public String getGuid() {
        return mGuid;
    }

    public String refreshGuid() {
        mGuid = UUID.randomUUID().toString();
        return mGuid;
    }

    /**
     * For example, a versionName of "1.2.3" with the channel still "notset" gives "1.2.3(notset)".
     */
    public String getVersionNameWithChannel() {
        StringBuilder sb = new StringBuilder();
        sb.append(getVersionName()).append("(").append(getChannelName()).append(")");
        return sb.toString();
    }

    /**
     * Drops the first three characters of the version name, so the fallback "NO.00.00.00" becomes
     * "00.00.00"; a name shorter than three characters throws StringIndexOutOfBoundsException.
     */
    public String getLiteVersionName() {
        String version = getVersionName();
        return version.substring(3);
    }

    public String getVersionName() {
        String packageName = VRApplication.getInstance().getPackageName();
        PackageInfo packageInfo = null;
        String versionName = "NO.00.00.00";
        try {
            packageInfo =
                    VRApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Reads the int versionCode and widens it to long; it returns 0 when the package lookup fails.
     */
    public long getVersionCode() {
        String packageName = VRApplication.getInstance().getPackageName();
        PackageInfo packageInfo = null;

        try {
            packageInfo =
                    VRApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Reads BUILD_NUMBER from the application's manifest meta-data. It returns "" when there is no
     * meta-data or the lookup throws; when meta-data exists but lacks the key, null + "" yields
     * the text "null".
     */
    public String getBuildNumber() {
        try {
            String pkgName = VRApplication.getInstance().getPackageName();
            ApplicationInfo appInfo = VRApplication.getInstance().getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData.get("BUILD_NUMBER") + "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getChannelUuid() {
        return mChannelUuid;
    }

    public String getFvValue() {
        return mFvValue;
    }

    public String getMacAdress() {
        return Utility.getMacAddress();
    }

    /**
     * Returns "WIFI" or "Ethernet" from the connection type, and for any other connection type the
     * name of the telephony network type, with "Unknown" for types not listed below. It returns ""
     * when the connectivity or telephony service is missing or when there is no active network.
     */
    public String getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) VRApplication.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "";
        }

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return "";
        }

        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "Ethernet";
        }

        TelephonyManager telMgr =
                (TelephonyManager) VRApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr == null) {
            return "";
        }
        int simNetworkType = telMgr.getNetworkType();

        String networkInfo = "";
        switch (simNetworkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkInfo = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkInfo = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkInfo = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkInfo = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkInfo = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkInfo = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkInfo = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkInfo = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkInfo = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkInfo = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkInfo = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkInfo = "HSPAP";
                break;
            default:
                networkInfo = "Unknown";
                break;
        }
        return networkInfo;
    }

    /**
     * Maps the label from getNetworkInfo to a numeric code returned as a string, so "LTE" gives
     * "14"; "Unknown", "" and any unlisted label keep the default and give "-1".
     */
    public String getNetworkInfoProperty() {
        String networkInfo = getNetworkInfo();
        int property = -1;

        switch (networkInfo) {
            case "WIFI":
                property = 1;
                break;
            case "GPRS":
                property = 2;
                break;
            case "EDGE":
                property = 3;
                break;
            case "IOS 3G":
            case "UMTS":
                property = 4;
                break;
            case "HSDPA":
                property = 5;
                break;
            case "HSUPA":
                property = 6;
                break;
            case "HSPA":
                property = 7;
                break;
            case "CDMA":
                property = 8;
                break;
            case "EVDO_0":
                property = 9;
                break;
            case "EVDO_A":
                property = 10;
                break;
            case "1xRTT":
                property = 11;
                break;
            case "HSPAP":
                property = 12;
                break;
            case "Ethernet":
                property = 13;
                break;
            case "LTE":
                property = 14;
                break;
            case "Unknown":
                break;
        }
        return String.valueOf(property);
    }

    /**
     * Returns 1, 2 or 3 when the SIM operator code is found in the mobile, unicom or telecom
     * string (searched in that order), -1 when the operator is empty, and 0 without
     * READ_PHONE_STATE or when nothing matches. For example, "46001" is absent from the first
     * string and present in the second, so the result is 2.
     */
    public int getCellularOperatorType() {

        if (PermissionUtil.hasSelfPermission(VRApplication.getInstance(),
                Manifest.permission.READ_PHONE_STATE)) {

            TelephonyManager telMgr = (TelephonyManager) VRApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            final String operator = telMgr.getSimOperator();
            if (TextUtils.isEmpty(operator)) {
                return -1;
            } else if (mOperator_Mobile.contains(operator)) {
                return 1;
            } else if (mOperator_Unicom.contains(operator)) {
                return 2;
            } else if (mOperator_Telecom.contains(operator)) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * Listens for CONNECTIVITY_ACTION broadcasts; androidExit undoes this through
     * unregisterNeworkChangeReceiver.
     */
    private void registerNeworkChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        VRApplication.getInstance().registerReceiver(networkChangeReceiver, filter);
    }

    /**
     * Calls unregisterReceiver directly, so the IllegalArgumentException it raises for a receiver
     * that is not registered reaches the caller.
     */
    private void unregisterNeworkChangeReceiver() {
        VRApplication.getInstance().unregisterReceiver(networkChangeReceiver);
    }

    /**
     * Hard-wired to true, so initialize always loads the packaged channel info.
     */
    public boolean IsNeedChannel() {
        return true;
    }

    /**
     * Returns the empty string unconditionally; initIQIDSDK gets the Android id from
     * Utility.getAndroidID instead.
     */
    public String getAndroidId() {
        return "";
    }

    public void installApp(Activity mainActivity, String filePath) {
        try {
            Log.i(TAG, "installApp:apkPath:" + filePath);
            Log.i(TAG, "installApp:SDK_INT:" + Build.VERSION.SDK_INT);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File apkFile = new File(filePath);
            Uri apkUri = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Log.i(TAG, "installApp:install directly");
                apkUri = Uri.fromFile(apkFile);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = mainActivity.getApplicationContext().getPackageName() + ".fileprovider";
                Log.i(TAG, "installApp:authority:" + authority);

                apkUri = FileProvider.getUriForFile(mainActivity, authority, apkFile);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!mainActivity.getPackageManager().canRequestPackageInstalls()) {
                    Log.e(TAG, "installApp:canRequestPackageInstalls false");
                    return;
                }
            }
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uninstallApp(Activity mainActivity, String packageName) {
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * maps to false.
     */
    public boolean isAppInstalled(Activity mainActivity, String appId) {
        PackageManager packageManager = mainActivity.getPackageManager();
        try {
            packageManager.getPackageInfo(appId, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passes the URL to whatever app handles ACTION_VIEW for it; when no app does, startActivity
     * throws ActivityNotFoundException, which is not caught here.
     */
    public void downloadApp(Activity mainActivity, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mainActivity.startActivity(intent);
    }

    /**
     * getLaunchIntentForPackage returns null for a package that is absent or has no launcher
     * activity, and that case is only logged.
     */
    public void openApp(Activity mainActivity, String appId) {
        Intent intent;
        PackageManager packageManager = mainActivity.getPackageManager();
        intent = packageManager.getLaunchIntentForPackage(appId);
        if (intent == null) {
            Log.w(TAG, "intent is null");
        } else {
            mainActivity.startActivity(intent);
        }
    }

    /**
     * Returns the versionCode of appId, or 0 when it is not installed or the lookup throws.
     */
    public int getAppVersion(Activity mainActivity, String appId) {
        int ret = 0;
        PackageManager packageManager = mainActivity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appId, PackageManager.GET_ACTIVITIES);
            ret = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Above API 10 the public Wi-Fi settings action is used; older releases address the settings
     * activity by component name. A missing screen is only logged.
     */
    public void openNetworkSettings(Activity mainActivity) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings",
                    "com.android.settings.wifi.WifiSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        try {
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            Log.i(TAG, "openNetworkSettings exception " + e.getMessage());
        }
    }

    /**
     * Opens this app's details page. The activity is started from the application context, so
     * FLAG_ACTIVITY_NEW_TASK is required.
     */
    public void openSystemSetting() {
        Logger.d(TAG, "vr.qy: toSystemSetting");
        Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setData(Uri.parse("package:" + VRApplication.getInstance().getPackageName()));
        VRApplication.getInstance().startActivity(mIntent);
    }

    /**
     * From O, an app-wide importance of IMPORTANCE_NONE means notifications are blocked, and false
     * is returned at once. Otherwise the non-public AppOpsManager.checkOpNoThrow is called by
     * reflection with the OP_POST_NOTIFICATION op, this app's uid and package name, and true comes
     * back only for MODE_ALLOWED. Any reflection failure, such as those members being unavailable,
     * gives false.
     */
    public boolean checkNotificationEnabled() {
        Context mContext = VRApplication.getInstance().getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notification = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = notification.getImportance();
            if (importance == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        String pkg = mContext.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());

            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                    Integer.TYPE, Integer.TYPE, String.class);

            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored; the op code is unboxed
            // from the returned Integer.
            int value = (int) opPostNotificationValue.get(Integer.class);

            return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false both when the device has no Bluetooth adapter and when the adapter is off.
     */
    public boolean checkIfBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void openBluetoothSettings(Activity mainActivity) {

        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        mainActivity.startActivity(intent);

    }

    /**
     * 打开安装的应用管理页面
     */
    public void openAppSettings(Activity mainActivity) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.applicationsettings"
            );
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        // Only ActivityNotFoundException is caught here, unlike openNetworkSettings, which catches
        // every exception.
        try {
            mainActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Available bytes on the primary external storage, or 0 when the path lookup or StatFs throws.
     */
    public long getFreeSpace() {
        try {
            StatFs fs = new StatFs(
                    Environment.getExternalStorageDirectory().getAbsolutePath()
            );
            return fs.getAvailableBytes();    // 剩余空间
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Total bytes on the same storage, with 0 on error.
     */
    public long getTotalSpace() {
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            return fs.getTotalBytes();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public boolean isWiredHeadsetOn() {
        return mAudioManager.isWiredHeadsetOn();
    }

    /**
     * Music-stream level as a fraction from 0 to 1; for example, level 7 of a maximum of 15 gives
     * about 0.467.
     */
    public float getVolume() {
        return (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Inverse of getVolume: the fraction is scaled to the stream maximum and rounded, so 0.5 with
     * a maximum of 15 gives round(7.5) = 8. Flags of 0 change the level without showing the system
     * volume UI.
     */
    public void setVolume(float volume) {
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int targetVolume = Math.round(volume * maxVolume);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
    }

    /**
     * Registered once from initialize; volume changes on every stream reach VolumeReceiver, which
     * filters them by comparing the music-stream fraction.
     */
    private void registerVolumeChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        VRApplication.getInstance().registerReceiver(volumeReceiver, intentFilter);
    }

    /**
     * Unregister errors, such as the receiver not being registered, are swallowed.
     */
    private void unregisterVolumeChangeReceiver() {
        try {
            VRApplication.getInstance().unregisterReceiver(volumeReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * USB attach and detach broadcasts go to UsbBroadcastReceiver; they do not refresh the
     * usbDevices snapshot.
     */
    private void registerUseDevicesReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        VRApplication.getInstance().registerReceiver(usbBroadcastReceiver, intentFilter);
    }

    private void unregisterUseDevicesReceiver() {
        try {
            VRApplication.getInstance().unregisterReceiver(usbBroadcastReceiver);
        } catch (Exception e) {

        }
    }

    private void registerPhoneCallReceiver() {
        if (!mCallReceiverRegisterd) {
            mCallReceiverRegisterd = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");

            VRApplication.getInstance().registerReceiver(mCallReceiver, filter);
        }
    }

    /**
     * Leaves mCallReceiverRegisterd set to true, so a later registerPhoneCallReceiver call does
     * not register again.
     */
    private void unRegisterPhoneCallReceiver() {
        VRApplication.getInstance().unregisterReceiver(mCallReceiver);
    }

    /**
     * Appends a fixed subfolder to the public directory for passKey, creates it if absent and
     * returns it with a trailing slash; it returns "" only when the public path is empty. mkdir
     * creates only the last level and its result is not checked, so the subfolder is made only
     * when the public directory already exists.
     */
    public String getAndroidPath(String passKey) {
        String path;
        File outdir = Environment.getExternalStoragePublicDirectory(passKey);
        Logger.i("getAndroidPath", "passKey = " + passKey);

        String storagePath = outdir.getPath();
        Logger.i("getAndroidPath", "getPath = " + storagePath);

        if (!StringUtils.isEmpty(storagePath)) {
            path = storagePath + "/iqiyi";
        } else {
            return "";
        }


        File outputFile = new File(path);
        if (!outputFile.exists()) {
            outputFile.mkdir();
        }

        Logger.i("getAndroidPath", "getAndroidPath = " + path);

        return path + "/";
    }

    /**
     * Same steps as getAndroidPath with DIRECTORY_DOWNLOADS, so "/storage/emulated/0/Download"
     * becomes that path plus the fixed subfolder and a trailing slash.
     */
    public String getDownloadPath() {
        String downloadPath;

        File outdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Logger.i("getDownloadPath", "getAbsolutePath = " + outdir.getAbsolutePath());
        Logger.i("getDownloadPath", "getPath = " + outdir.getPath());

        String storagePath = outdir.getPath();
        Logger.i("getDownloadPath", "storagePath = " + storagePath);

        if (!StringUtils.isEmpty(storagePath)) {
            downloadPath = storagePath + "/iqiyi";
        } else {
            return "";
        }

        File outputFile = new File(downloadPath);
        if (!outputFile.exists()) {
            outputFile.mkdir();
        }

        Logger.i("getDownloadPath", "downloadPath = " + downloadPath);
        return downloadPath + "/";
    }

    public String getIntentInfo() {

        return VRApplication.getInstance().getIntentInfo();
    }

    /**
     * Only the volume and network receivers are unregistered before System.exit(0) ends the whole
     * process.
     */
    public void androidExit() {
        Logger.i("System", "androidExit");

        unregisterVolumeChangeReceiver();
        unregisterNeworkChangeReceiver();
        System.exit(0);
    }

    /**
     * From P, gives this process's WebView data directory a suffix equal to the package name. The
     * platform throws IllegalStateException once WebView has been used in the process, so a late
     * call is only logged.
     */
    public void initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = VRApplication.getInstance().getPackageName();
            Logger.i("WebViewData", "process = " + processName);
            try {
                WebView.setDataDirectorySuffix(processName);
            } catch (IllegalStateException e) {
                Logger.i("WebViewData", "suffix already applied: " + e.getMessage());
            }
        }

    }

    /**
     * 获取UserAgent, 非可打印字符转义为\\uXXXX
     */
    public String getUserAgent() {
        String userAgent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(VRApplication.getInstance());
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= 31 || c >= 127) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reports the music-stream fraction only when it differs from the last value reported.
     * mCurrentVolume starts at -1, which no fraction can equal, so the first broadcast is always
     * passed on. Broadcasts that arrive while no callback is set are not recorded, so the first
     * change after setCallback is reported.
     */
    private class VolumeReceiver extends BroadcastReceiver {

        private float mCurrentVolume = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")
                    && systemInfoCallback != null) {
                // getVolume reads only the music stream, so a change on another stream reaches
                // here but is dropped unless the music level changed too.
                float volume = getVolume();
                if (mCurrentVolume != volume) {
                    mCurrentVolume = volume;
                    systemInfoCallback.onVolumeChanged(mCurrentVolume);
                }
            }
        }
    }

    /**
     * Returns the {width, height} differences between a non-default display's physical mode size
     * and its metrics size; for example, a 1920x1080 mode with 1920x1032 metrics gives {0, 48}.
     * With several external displays the last one visited wins, and with none, or without a
     * DisplayManager, the result stays {0, 0}.
     */
    public int[] getSecondDisplayCutSize(){
        int[] cutSize = new int[]{0,0};
        if (displayManager != null) {
            Display[] displays = displayManager.getDisplays();
            for (Display display : displays) {
                if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    display.getMetrics(displayMetrics);
                    int widthPixels = displayMetrics.widthPixels;
                    int heightPixels = displayMetrics.heightPixels;
                    float density = displayMetrics.density;
                    Display.Mode mode = display.getMode();

                    int physicalHeight = mode.getPhysicalHeight();
                    int physicalWidth = mode.getPhysicalWidth();

                    Log.d("DisplayInfo", "Width: " + widthPixels + " Height: " + heightPixels + " Density: " + density + "mode: "+ physicalHeight);
                   cutSize[0] = physicalWidth - widthPixels;
                   cutSize[1] = physicalHeight - heightPixels;
                }
            }
        }
        return cutSize;
    }

    /**
     * On attach, tries to start the XREAL SDK and reports "name#vendorId#productId", for example
     * "Glass#1234#5678"; on detach it reports just the product name. getProductName exists from
     * API 21, so on older releases only an error is logged.
     */
    public class UsbBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                Logger.i(TAG, "end glass type = " + XREALManager.getInstance().getGlassesType());

                // Runs before the callback check, so the SDK start is attempted even when no
                // callback is set or the intent carries no device.
                TryInitXrealSDK();

                if (systemInfoCallback != null && usbDevice != null) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        systemInfoCallback.onUseDeviceConnect(usbDevice.getProductName() + "#" +usbDevice.getVendorId() + "#" + usbDevice.getProductId());
                    }
                    else {
                        Log.e(TAG, "onReceive: Build.VERSION.SDK_INT < LOLLIPOP");
                    }
                }

            }
            else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if(systemInfoCallback != null && usbDevice != null) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        systemInfoCallback.onUseDeviceDisconnect(usbDevice.getProductName());
                    }
                    else {
                        Log.e(TAG, "onReceive: Build.VERSION.SDK_INT < LOLLIPOP");
                    }
                }
            }
        }
    }

    /**
     * Forwards each connectivity broadcast as a bare onNetworkChanged with no details;
     * getNetworkInfo gives the current state.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "SystemInfoService.NetworkChangeReceiver");
            if (systemInfoCallback != null) {
                systemInfoCallback.onNetworkChanged();
            }
        }
    }

    /**
     * Only the RINGING state is forwarded; idle and off-hook changes are logged and otherwise
     * ignored.
     */
    public class PhoneCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Logger.e("PhoneCallReceiver", "EXTRA_STATE = " + state);

            if (systemInfoCallback != null && (TelephonyManager.EXTRA_STATE_RINGING.equals(state))) {
                systemInfoCallback.onPhoneCall();
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
     * owns and closes both, as copyCAFile does.
     */
    protected void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * Builds the external storage root plus a fixed subfolder and fileName, creating the subfolder
     * when needed, or returns "" when external storage is not mounted; getQyid and getDeviceId
     * pass that "" straight on to loadInfo and saveInfo.
     */
    private String getInfoSavePath(String fileName) {
        String storagePath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.getExternalStorageDirectory() != null) {
            storagePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        } else {
            return "";
        }
        final String path = storagePath + "/iqiyi";
        File outputFile = new File(path);
        if (!outputFile.exists()) {
            outputFile.mkdir();
        }
        return path + "/" + fileName;
    }

    /**
     * Returns "" for a missing file. Otherwise it reads the file in a single call, with the buffer
     * sized by available(), and decodes it as UTF-8; an empty file reads 0 bytes and also gives
     * "". Read errors are printed and give "".
     */
    private String loadInfo(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        String info = "";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(path);
            byte[] buffer = new byte[fin.available()];
            if (fin.read(buffer) != 0) {
                info = new String(buffer, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utility.closeQuietly(fin);
        }
        return info;
    }

    /**
     * Creates the file if needed and replaces its contents with info encoded in the platform
     * default charset, which is UTF-8 on Android; errors are printed and swallowed.
     */
    private void saveInfo(String path, String info) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(path);
            out.write(info.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utility.closeQuietly(out);
        }
    }

    /**
     * Can be called from any thread; the copy happens later on the main thread, so the clipboard
     * may not be updated yet when this returns.
     */
    public void copyToClipboard(String text) {
        mUiHandler.post(new CopyToClipboardRunnable(text));
    }

}
