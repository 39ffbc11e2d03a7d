package com.iqiyi.vr.systemservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.beltetec.GlassesRig;
import com.iqiyi.vr.receivers.BluetoothStatusReceiver;
import com.qualerix.axr.phone.glassdevice.RKGlassDevice;
import com.qualerix.axr.phone.glassdevice.RKUSBConnectManager;
import com.qualerix.glasssdk2.GlassSDK;
import com.qualerix.glasssdk2.Glasses;
import com.qualerix.glasssdk2.UsbConnectHelper;
import com.unity3d.player.UnityPlayerActivity;
import com.velreren.vr.service.VRServiceManager;
import com.velreren.vr.service.systeminfo.SystemInfoCallback;
import com.velreren.vr.service.systeminfo.SystemInfoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.Loopback;
import example.idservice.IdService;

/**
 * SystemInfo as the engine calls it after the app's start, with a SystemInfoCallback set; each
 * test is a new process of the app (the singletons start afresh). The system's broadcasts are
 * sent as Android sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;
    private SystemInfo systemInfo;

    private final SystemInfoCallback callback = new SystemInfoCallback() {
        public void onUSBDevicePermissionConfirm() { events.add("usb permission confirmed"); }
        public void onUSBDevicePermissionCanceled() { events.add("usb permission canceled"); }
        public void onVolumeChanged(float volume) { events.add("volume " + volume); }
        public void onUseDeviceConnect(String device) { events.add("connect " + device); }
        public void onUseDeviceDisconnect(String device) { events.add("disconnect " + device); }
        public void onNetworkChanged() { events.add("network changed"); }
        public void onPhoneCall() { events.add("phone call"); }
    };

    @Before
    public void start() {
        new GlassesRig();
        ReflectionHelpers.setStaticField(RKUSBConnectManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GlassSDK.class, "mInstance", null);
        ReflectionHelpers.setStaticField(UsbConnectHelper.class, "instance", null);
        ReflectionHelpers.setField(RKGlassDevice.getInstance(), "glassControl", null);
        ReflectionHelpers.setStaticField(SystemInfoService.class, "instance", null);
        ReflectionHelpers.setStaticField(SystemInfo.class, "instance", null);
        ReflectionHelpers.setStaticField(SystemInfo.class, "mSystemInfoService", SystemInfoService.getInstance());
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private void engineStarts() {
        systemInfo = SystemInfo.getInstance();
        systemInfo.setCallback(callback);
    }

    @After
    public void stop() {
        RKUSBConnectManager.getInstance().deInit();
        Loopback.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void versionAndChannelComeFromTheManifestUntilTheEngineSetsTheChannel() {
        engineStarts();
        assertEquals("VR.1.0.0", systemInfo.getVersionName());
        assertEquals(1, systemInfo.getVersionCode());
        assertEquals("1.0.0", systemInfo.getLiteVersionName());
        assertEquals("1", VRServiceManager.getSystemInfoService().getBuildNumber());
        assertEquals("official", systemInfo.getChannelName());
        assertEquals("channel-uuid-official", systemInfo.getChannelUuid());
        assertEquals("fv_official", systemInfo.getFvValue());
        assertEquals("VR.1.0.0(official)", systemInfo.getVersionNameWithChannel());

        systemInfo.InitializeChannelInfo("store", "uuid-store");
        assertEquals("VR.1.0.0(store)", systemInfo.getVersionNameWithChannel());
        assertEquals("uuid-store", systemInfo.getChannelUuid());
        assertEquals("fv_official", systemInfo.getFvValue());
    }

    @Test
    public void networkTypeOperatorAndTheChangeEvent() {
        engineStarts();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(List.of("network changed"), events);
        assertEquals("WIFI", systemInfo.getNetworkInfo());
        assertEquals(SystemInfo.NetworkType.WIFI, systemInfo.getNetworkType());
        assertEquals("1", systemInfo.getNetworkInfoProperty());

        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("LTE", systemInfo.getNetworkInfo());
        assertEquals(SystemInfo.NetworkType.MOBILE, systemInfo.getNetworkType());
        assertEquals("14", systemInfo.getNetworkInfoProperty());
        assertTrue(systemInfo.getNetworkConnected());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(SystemInfo.NetworkType.NONE, systemInfo.getNetworkType());
        assertEquals("-1", systemInfo.getNetworkInfoProperty());
        assertFalse(systemInfo.getNetworkConnected());

        shadowOf(tm).setSimOperator("46001");
        assertEquals(0, systemInfo.getCellularOperatorType());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(2, systemInfo.getCellularOperatorType());
        shadowOf(tm).setSimOperator("46011");
        assertEquals(3, systemInfo.getCellularOperatorType());
        shadowOf(tm).setSimOperator("");
        assertEquals(-1, systemInfo.getCellularOperatorType());
    }

    @Test
    public void volumeIsSetInStepsAndOnlyRealChangesAreReported() {
        engineStarts();
        systemInfo.setVolume(0.5f);
        assertEquals(8f / 15, systemInfo.getVolume(), 1e-6);
        volumeChanged();
        volumeChanged();
        systemInfo.setVolume(0f);
        volumeChanged();
        assertEquals(List.of("volume " + 8f / 15, "volume 0.0"), events);
    }

    private void volumeChanged() {
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
    }

    @Test
    public void headsetsAndOnlyARingingCallIsReported() {
        engineStarts();
        assertFalse(systemInfo.isWiredHeadsetOn());
        app.getSystemService(AudioManager.class).setWiredHeadsetOn(true);
        assertTrue(systemInfo.isWiredHeadsetOn());
        assertFalse(systemInfo.isBluetoothHeadsetOn());

        systemInfo.RegisterPhoneCallReceiver();
        systemInfo.RegisterPhoneCallReceiver();
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
        }
        idle();
        assertEquals(List.of("phone call"), events);
    }

    @Test
    public void storagePathsTheCertificateCopiedOnceAndTheClipboard() throws Exception {
        engineStarts();
        String download = systemInfo.getDownloadPath();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/iqiyi/", download);
        assertTrue(new File(download).isDirectory());
        assertTrue(new File(systemInfo.getAndroidPath(Environment.DIRECTORY_MOVIES)).isDirectory());

        File cert = new File(download, "cacert.pem");
        systemInfo.copyCAFile(download);
        assertTrue(new String(Files.readAllBytes(cert.toPath()), StandardCharsets.US_ASCII).startsWith("-----BEGIN CERTIFICATE-----"));
        Files.write(cert.toPath(), "kept".getBytes());
        systemInfo.copyCAFile(download);
        assertEquals("kept", new String(Files.readAllBytes(cert.toPath())));

        systemInfo.copyToClipboard("share me");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertFalse(clipboard.hasPrimaryClip());
        idle();
        assertEquals("share me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void otherAppsAreInstalledFoundOpenedAndTheStoreShowsOne() throws Exception {
        engineStarts();
        shadowOf(activity).clearNextStartedActivities();
        File apk = new File(Environment.getExternalStorageDirectory(), "game.apk");
        Files.write(apk.toPath(), new byte[]{1});
        systemInfo.installApp(activity, apk.getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        systemInfo.installApp(activity, apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        assertFalse(systemInfo.isAppInstalled(activity, "com.example.game"));
        assertEquals(0, systemInfo.getAppVersion(activity, "com.example.game"));
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.versionCode = 7;
        shadowOf(app.getPackageManager()).installPackage(game);
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(systemInfo.isAppInstalled(activity, "com.example.game"));
        assertEquals(7, systemInfo.getAppVersion(activity, "com.example.game"));
        systemInfo.openApp(activity, "com.example.game");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        VRServiceManager.getAppStoreNavigation().startPicoStore(activity, "com.example.game", "1001");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("picovr.intent.action.storedetail", store.getAction());
        assertEquals("1001", store.getStringExtra("intent_extra_app_id"));
        assertEquals(2, store.getIntExtra("intent_extra_type", 0));
        assertEquals("com.example.game", store.getStringExtra("intent_extra_app_packagename"));
    }

    @Test
    public void statusBarIsShownHiddenAndItsIconsSwitched() {
        engineStarts();
        View decor = activity.getWindow().getDecorView();
        systemInfo.hideStatusBar(activity);
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        systemInfo.showStatusBar(activity);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        systemInfo.setStatusBarColor(false, activity);
        idle();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());
    }

    @Test
    public void settingsPagesDownloadsAndTheNotificationState() {
        engineStarts();
        shadowOf(activity).clearNextStartedActivities();
        systemInfo.openNetworkSettings(activity);
        systemInfo.openBluetoothSettings(activity);
        systemInfo.openAppSettings(activity);
        systemInfo.downloadApp(activity, "https://store.example/game.apk");
        // the latest first
        assertEquals("https://store.example/game.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(notifications).setImportance(NotificationManager.IMPORTANCE_NONE);
        assertFalse(systemInfo.checkNotificationEnabled());
        shadowOf(notifications).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        assertTrue(systemInfo.checkNotificationEnabled());
    }

    @Test
    public void userAgentEscapesWhatIsNotPrintable() {
        engineStarts();
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15; Pixel\u00e9)\t");
        assertEquals("Mozilla/5.0 (Linux; Android 15; Pixel\\u00e9)\\u0009", systemInfo.getUserAgent());
    }

    @Test
    public void bluetoothStateAndConnectionReachTheEnginesCallback() {
        engineStarts();
        List<String> bluetooth = new CopyOnWriteArrayList<>();
        BluetoothStatusReceiver.getInstance().setCallback(new BluetoothStatusReceiver.OnReceiveCallBack() {
            public void onOnOffChange(int state) { bluetooth.add("state " + state); }
            public void onConnChanage(BluetoothDevice device, int state) { bluetooth.add(device.getAddress() + " " + state); }
        });
        systemInfo.initBluetooth();
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        idle();
        assertEquals(List.of("state " + BluetoothAdapter.STATE_ON, "00:11:22:33:44:55 " + BluetoothAdapter.STATE_CONNECTED), bluetooth);
    }

    @Test
    public void glassesPluggedInAllowedSwitchedTo3dAndPluggedOut() throws Exception {
        engineStarts();
        UsbDevice glass = Glasses.named("Qualerix Air", "RKSN01");
        UsbManager usb = app.getSystemService(UsbManager.class);
        shadowOf(usb).addOrUpdateUsbDevice(glass, false);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, glass));
        GlassesRig.settle();
        assertEquals("Qualerix Air", systemInfo.getConnectedUsbDevice());

        usb.grantPermission(glass);
        PendingIntent.getBroadcast(app, 0, new Intent("com.qualerix.paxr.USB_PERMISSION.DEVICE"
                        + RKUSBConnectManager.getInstance().hashCode()).setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
                .send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, glass).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        GlassesRig.settle();
        systemInfo.to3D();
        assertTrue(systemInfo.isGlassIn3D());
        systemInfo.to2D();
        assertFalse(systemInfo.isGlassIn3D());

        shadowOf(usb).removeUsbDevice(glass);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, glass));
        GlassesRig.settle();
        assertEquals(List.of("connect Qualerix Air#" + 0x04d2 + "#" + 0x0162, "usb permission confirmed",
                "disconnect Qualerix Air"), events);
    }

    @Test
    public void deviceIdIsMadeOnceKeptAndTheIqidFetchedWithIt() throws Exception {
        engineStarts();
        String deviceId = systemInfo.getDeviceId();
        assertTrue(deviceId, deviceId.matches("vr_[0-9a-f]{32}_[0-9]{13}"));
        assertEquals(deviceId, systemInfo.getDeviceId());

        IdService.start();
        Thread engine = new Thread(systemInfo::initIQIDSDK);
        engine.start();
        engine.join(30000);
        assertEquals(deviceId, IdService.models.get(IdService.models.size() - 1).getString("qyid"));
        assertNotEquals(systemInfo.getBaseIQID(), systemInfo.getIQID());
    }

    @Test
    public void aDeviceIdOnExternalStorageIsTakenOnlyWhenWellFormed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File saved = new File(Environment.getExternalStorageDirectory(), "iqiyi/deviceid.dat");
        saved.getParentFile().mkdirs();
        String other = "vr_0123456789abcdef0123456789abcdef_1700000000000";
        Files.write(saved.toPath(), other.getBytes());
        engineStarts();
        assertEquals(other, systemInfo.getDeviceId());

        app.getSharedPreferences("VRPreferences", Context.MODE_PRIVATE).edit().clear().commit();
        Files.write(saved.toPath(), "vr_short".getBytes());
        assertTrue(systemInfo.getDeviceId().length() == 49);
    }

    @Test
    public void exitUnregistersAndEndsTheProcess() {
        engineStarts();
        systemInfo.initBluetooth();
        exitEndsTheProcess();
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(List.of(), events);
    }

    @Test
    public void aUsbDeviceWithoutAProductNameDoesNotStopTheStart() {
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(Glasses.named(null, "SN02"), false);
        ReflectionHelpers.setStaticField(SystemInfoService.class, "instance", null);
        assertNull(SystemInfoService.getInstance().getConnectedUsbDevice());
    }

    @Test
    public void exitWithoutBluetoothInitStillEndsTheProcess() {
        engineStarts();
        exitEndsTheProcess();
    }

    /** androidExit, with System.exit turned into an exception: it must exit with status 0. */
    private void exitEndsTheProcess() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            systemInfo.androidExit();
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
