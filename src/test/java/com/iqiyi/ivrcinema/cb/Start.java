/*
 * Starts the whole app under Robolectric and calls, one after another, the facades and services
 * its engine uses, printing each call with its result as call = result. It first starts a local id
 * service, builds the launcher intent with extras taken from system properties, resolves the
 * launcher alias to its target, and brings that activity to resumed. The sections after that share
 * the application, that activity and the SystemInfo singleton. Several of them start their own
 * local servers and stop them before returning. Broadcasts go through the application, and the
 * main looper is idled so their receivers run before results are read.
 */
package com.iqiyi.ivrcinema.cb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Surface;
import android.widget.LinearLayout;

import com.beltetec.GlassesRig;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.vr.asrservice.AsrService;
import com.iqiyi.vr.fingerprint.Fingerprint;
import com.iqiyi.vr.passport.PassportManager;
import com.iqiyi.vr.passport.PassportService;
import com.iqiyi.vr.passport.PassportServiceTest;
import com.iqiyi.vr.passport.PassportUtils;
import com.iqiyi.vr.passport.QiyiVRClient;
import com.iqiyi.vr.passport.VrPassportHost;
import com.iqiyi.vr.receivers.BluetoothStatusReceiver;
import com.iqiyi.vr.systemservice.SystemInfo;
import com.norvabex.cupid.ShadowCupidJni;
import com.norvabex.cupid.union.UnionRollHandler;
import com.qualerix.glasssdk2.Glasses;
import com.qualafen.crashreporter.core.XCrashWrapper;
import com.qualafen.crashreporter.core.block.BlockHandler;
import com.qualafen.crashreporter.core.block.BlockLoopMonitor;
import com.qualafen.crashreporter.generic.CrashReportParams;
import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.monitor.MemoryMonitor;
import com.velreren.qyapm.agent.android.monitor.MemoryStats;
import com.velreren.qyapm.agent.android.utils.TaskQueue;
import com.velreren.qyui.style.render.RenderPolicy;
import com.velreren.qyui.style.render.qyui.QyUi;
import com.velreren.qyui.style.theme.ThemeFallback;
import com.velreren.qyui.style.theme.ThemeInitialization;
import com.velreren.report.LogRecord;
import com.velreren.report.listener.IFeedbackResultListener;
import com.velreren.report.upload.config.TrackerConfig;
import com.velreren.report.upload.config.UploadExtraInfo;
import com.velreren.report.upload.config.UploadOption;
import com.velreren.report.upload.feedback.Feedback;
import com.velreren.vr.app.VRApplication;
import com.velreren.vr.capturescreen.CapturescreenCallback;
import com.velreren.vr.capturescreen.QYCapturescreenlistener;
import com.velreren.vr.permission.PermissionCallback;
import com.velreren.vr.permission.QYPermission;
import com.velreren.vr.service.VRServiceManager;
import com.velreren.vr.service.livechat.listener.ChatConnectListener;
import com.velreren.vr.service.livechat.listener.ChatMessageListener;
import com.velreren.vr.service.livechat.service.ChatService;
import com.velreren.vr.service.login.LoginService;
import com.velreren.vr.service.player.PlayerUtil;
import com.velreren.vr.service.player.SurfaceTextureWrapper;
import com.velreren.vr.service.systeminfo.SystemInfoCallback;
import com.velreren.vr.whitebox.WhiteBox;
import org.cyrivio.AppRTCClient;
import org.cyrivio.IceCandidate;
import org.cyrivio.RTCMode;
import org.cyrivio.SessionDescription;
import org.cyrivio.WebSocketRTCClient;
import org.velreren.android.pingback.PingbackManager;
import org.velreren.android.pingback.PingbackManagerFactory;
import org.velreren.android.pingback.biz.PingbackMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import example.crashreport.CrashReportServer;
import example.livechat.ChatServers;
import example.media.MediaServer;
import example.passport.PassportServer;
import example.rtcconfig.RtcConfig;
import pingbackserver.PingbackServer;
import reportserver.ReportServer;

/**
 * The program's start, with this class in the engine's part: Robolectric creates the application
 * named in the manifest, the launcher activity is created, started and resumed with the launch
 * extras given as system properties "extra.NAME=VALUE", and the engine-facing calls are made and
 * printed.
 *
 * mvn -B -q test -Dtest=Start -Dextra.video_id=42 -Dextra.title=Hello -Dpermission.answer=denied
 *     -Dglasses=3318:0423
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The sections run in a fixed order. systemInfo returns the SystemInfo that services needs,
     * and the engine-facing sections all run before the ones called the way outside callers would
     * call them.
     */
    @Test
    public void start() throws Exception {
        // stand-in of the iQID id service that SystemInfo.initIQIDSDK's fetch reaches (stubs/example)
        example.idservice.IdService.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each -Dextra.NAME=VALUE becomes a string extra, so -Dextra.video_id=42 adds video_id
        // with the text 42, not a number.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("extra.")) {
                launch.putExtra(name.substring("extra.".length()), System.getProperty(name));
            }
        }
        // the launcher entries are activity-aliases (DesktopIcon's icons): start their target
        ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        // An alias has targetActivity set and is not a class itself, so the target's name is
        // loaded instead; asSubclass fails at once if the class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(
                info.targetActivity != null ? info.targetActivity : info.name).asSubclass(Activity.class);
        // The activity goes through create, start and resume before any facade is called.
        Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().get();
        System.out.println("launched " + launcher.getName() + " with " + launch.getExtras());

        VRApplication vr = VRApplication.getInstance();
        print("VRApplication.getInstance()", vr);
        print("getIntentInfo()", vr.getIntentInfo());
        // Called twice, so the output shows two successive stamps.
        print("getDateTimeStamp()", vr.getDateTimeStamp());
        print("getDateTimeStamp()", vr.getDateTimeStamp());
        print("getRamAvailMem()", vr.getRamAvailMem());
        print("isSupport5G()", vr.isSupport5G());

        // the engine's part: its facades and services, as it calls them
        SystemInfo systemInfo = systemInfo(app, activity);
        services(app, activity, systemInfo);
        permissionsAndPush(activity);
        voiceAndChat(app);
        passport(app, activity);

        // parts whose callers are outside the tree, called as those callers would
        logRecord(app);
        pingback(app);
        crashAndApm(app);
        styles(app);
        rtc();
        ads(activity);
    }

    /** SystemInfo with the engine's callback; Android's broadcasts are sent as the system sends them. */
    private static SystemInfo systemInfo(Application app, Activity activity) throws Exception {
        // glasses on USB, allowed, plugged in before the engine starts: the second SDK's glass, or the
        // first SDK's as -Dglasses=VID:PID (hex) names them; SystemInfo tries the first SDK (its licence
        // is a placeholder, so it reports sdkFailed) and drives the second
        String[] ids = System.getProperty("glasses", "").split(":");
        UsbDevice glass = ids.length == 2
                ? GlassesRig.device(Integer.parseInt(ids[0], 16), Integer.parseInt(ids[1], 16))
                : Glasses.named("Qualerix Air", "RKSN01");
        // The true gives the app permission for this device in the shadow.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(glass, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, glass));
        // Settles the glasses rig after the attach broadcast, before the SystemInfo facade is
        // fetched.
        GlassesRig.settle();

        // the engine's facades: SystemInfo with the engine's callback (Android's broadcasts are sent as the system sends them)
        SystemInfo systemInfo = SystemInfo.getInstance();
        // The callback is set before any broadcast below, so every callback it receives gets
        // printed.
        systemInfo.setCallback(new SystemInfoCallback() {
            public void onUSBDevicePermissionConfirm() { print("SystemInfoCallback.onUSBDevicePermissionConfirm", ""); }
            public void onUSBDevicePermissionCanceled() { print("SystemInfoCallback.onUSBDevicePermissionCanceled", ""); }
            public void onVolumeChanged(float volume) { print("SystemInfoCallback.onVolumeChanged", volume); }
            public void onUseDeviceConnect(String device) { print("SystemInfoCallback.onUseDeviceConnect", device); }
            public void onUseDeviceDisconnect(String device) { print("SystemInfoCallback.onUseDeviceDisconnect", device); }
            public void onNetworkChanged() { print("SystemInfoCallback.onNetworkChanged", ""); }
            public void onPhoneCall() { print("SystemInfoCallback.onPhoneCall", ""); }
        });
        print("SystemInfo version, code, lite", systemInfo.getVersionName() + ", " + systemInfo.getVersionCode() + ", " + systemInfo.getLiteVersionName());
        print("SystemInfo.getVersionNameWithChannel()", systemInfo.getVersionNameWithChannel() + ", uuid " + systemInfo.getChannelUuid() + ", fv " + systemInfo.getFvValue());
        // Printed before and after InitializeChannelInfo, so the change to the channel values
        // shows.
        systemInfo.InitializeChannelInfo("store", "uuid-store");
        print("after InitializeChannelInfo(store)", systemInfo.getVersionNameWithChannel() + ", uuid " + systemInfo.getChannelUuid() + ", fv " + systemInfo.getFvValue());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper, so it is idled before the network values are
        // read; the volume, phone-state, clipboard and Bluetooth steps follow the same pattern.
        shadowOf(Looper.getMainLooper()).idle();
        print("SystemInfo network info, type, property", systemInfo.getNetworkInfo() + ", " + systemInfo.getNetworkType() + ", " + systemInfo.getNetworkInfoProperty());
        print("SystemInfo.getCellularOperatorType()", systemInfo.getCellularOperatorType());
        systemInfo.setVolume(0.5f);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        print("SystemInfo.getVolume() after setVolume(0.5)", systemInfo.getVolume());
        print("SystemInfo headset wired, Bluetooth", systemInfo.isWiredHeadsetOn() + ", " + systemInfo.isBluetoothHeadsetOn());
        // Registered before the ringing broadcast, so SystemInfo can receive it.
        systemInfo.RegisterPhoneCallReceiver();
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        // The download path is kept for the two CA-file copies below.
        String downloads = systemInfo.getDownloadPath();
        print("SystemInfo download, movies path", downloads + ", " + systemInfo.getAndroidPath(Environment.DIRECTORY_MOVIES));
        systemInfo.copyCAFile(downloads);
        // The second copy runs with the file already in place; the printed length is that of the
        // file left after it.
        systemInfo.copyCAFile(downloads);
        print("SystemInfo.copyCAFile() twice", new File(downloads, "cacert.pem").length() + " bytes");
        systemInfo.copyToClipboard("from the engine");
        shadowOf(Looper.getMainLooper()).idle();
        print("clipboard", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // the device: installs from this app allowed, another app installed
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.versionCode = 7;
        shadowOf(app.getPackageManager()).installPackage(game);
        ComponentName gameMain = new ComponentName(game.packageName, game.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gameMain);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gameMain, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        // Empties the queue of started activities. Each getNextStartedActivity below then returns
        // the one started by the call just before it, or null if that call started none.
        shadowOf(activity).clearNextStartedActivities();
        // installApp is given the path of an empty file created on external storage.
        File apk = new File(Environment.getExternalStorageDirectory(), "game.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        systemInfo.installApp(activity, apk.getPath());
        print("SystemInfo.installApp() started", shadowOf(activity).getNextStartedActivity());
        print("SystemInfo isAppInstalled, getAppVersion", systemInfo.isAppInstalled(activity, game.packageName) + ", " + systemInfo.getAppVersion(activity, game.packageName));
        systemInfo.openApp(activity, game.packageName);
        print("SystemInfo.openApp() started", shadowOf(activity).getNextStartedActivity());
        VRServiceManager.getAppStoreNavigation().startPicoStore(activity, game.packageName, "1001");
        // Printed with toUri(0), so the intent's data and extras appear in one string.
        print("AppStoreNavigation.startPicoStore() started", shadowOf(activity).getNextStartedActivity().toUri(0));
        systemInfo.hideStatusBar(activity);
        systemInfo.showStatusBar(activity);
        systemInfo.setStatusBarColor(true, activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Window flags and system UI visibility as hex, after the hide, show and colour calls.
        print("status bar: window flags, system UI", Integer.toHexString(activity.getWindow().getAttributes().flags) + ", " + Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));
        print("SystemInfo.getUserAgent()", systemInfo.getUserAgent());
        // initIQIDSDK runs on its own thread. join waits at most 30 seconds, and after that the
        // ids are printed in whatever state they are in.
        Thread engine = new Thread(systemInfo::initIQIDSDK); // the engine's own thread: the fetch runs there
        engine.start();
        engine.join(30000);
        print("SystemInfo deviceId, IQID", systemInfo.getDeviceId() + ", " + systemInfo.getIQID());
        // The callback is set before initBluetooth and before the state and connection broadcasts,
        // so both of its methods can print.
        BluetoothStatusReceiver.getInstance().setCallback(new BluetoothStatusReceiver.OnReceiveCallBack() {
            public void onOnOffChange(int state) { print("OnReceiveCallBack.onOnOffChange", state); }
            public void onConnChanage(BluetoothDevice device, int state) { print("OnReceiveCallBack.onConnChanage", device + " " + state); }
        });
        systemInfo.initBluetooth();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        shadowOf(Looper.getMainLooper()).idle();

        // Fifty rounds of settling the rig and running 100 ms of main-looper time, 5 seconds in
        // all, before the connected device is read.
        for (int i = 0; i < 50; i++) {
            GlassesRig.settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        print("SystemInfo.getConnectedUsbDevice()", systemInfo.getConnectedUsbDevice());
        // Switches the glass to 3D and back, printing isGlassIn3D after each step.
        systemInfo.to3D();
        print("SystemInfo.isGlassIn3D() after to3D()", systemInfo.isGlassIn3D());
        systemInfo.to2D();
        print("SystemInfo.isGlassIn3D() after to2D()", systemInfo.isGlassIn3D());
        return systemInfo;
    }

    /** VRServiceManager's services, WhiteBox, the player bridge and the capture events. */
    private static void services(Application app, Activity activity, SystemInfo systemInfo) throws Exception {
        // VRServiceManager's services; login data encrypted with the passport's key
        print("VRServiceManager.getSystemInfoService().getBuildNumber()", VRServiceManager.getSystemInfoService().getBuildNumber());
        print("VRServiceManager.getLoginService()", VRServiceManager.getLoginService());
        print("LoginService.encryptData(\"13800000000\")", LoginService.encryptData("13800000000"));
        print("LoginService.encryptData(\"password-123\")", LoginService.encryptData("password-123"));

        // WhiteBox with the server that issues the public key and answers -Dwhitebox.sign (default: its own, right one)
        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
        keys.initialize(1024);
        print("WhiteBox.generateSecure(server key)", WhiteBox.generateSecure(Base64.encodeToString(keys.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP)));
        String priRandom = "server-random-0001";
        // Unless -Dwhitebox.sign is set, the sign is the SHA-256 of 3 followed by priRandom,
        // written as 64 upper-case hex digits. The positive BigInteger together with %064X keeps
        // leading zeros, so the sign is always 64 characters long.
        String sign = System.getProperty("whitebox.sign", String.format("%064X", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(("3" + priRandom).getBytes()))));
        // init's result is printed together with the crypt version it leaves set.
        print("WhiteBox.init(sign, \"3\", priRandom)", WhiteBox.init(sign, "3", priRandom) + ", " + WhiteBox.getCryptVersion());
        String secret = WhiteBox.encrypt("{\"user\":\"engine\"}");
        print("WhiteBox.encrypt(...)", secret);
        // decrypt is skipped when encrypt returned null.
        print("WhiteBox.decrypt(...)", secret == null ? null : WhiteBox.decrypt(secret));
        // A sign of the same length, made by dropping the first character and appending 0, shows
        // init's answer for a sign that does not match.
        print("WhiteBox.init(wrong sign, \"3\", priRandom)", WhiteBox.init(sign.substring(1) + "0", "3", priRandom));

        // the player bridge: the installer's native library directory (Robolectric leaves it unset)
        app.getApplicationInfo().nativeLibraryDir = new File(app.getApplicationInfo().dataDir, "lib").getPath();
        systemInfo.loadPlayerLibrary();
        print("PlayerUtil.getQiyiLibraryStr()", PlayerUtil.getInstance().getQiyiLibraryStr());
        SurfaceTextureWrapper texture = new SurfaceTextureWrapper(7);
        texture.setSurfaceTextureWrapperCallback(() -> print("SurfaceTextureWrapperCallback.onFrameAvailable", ""));
        // Posting one drawn frame to a Surface over the wrapper gives the wrapper's callback a
        // frame; the callback runs when the main looper is idled below.
        Surface player = new Surface(texture); // the player draws a frame
        Canvas frame = player.lockCanvas(null);
        frame.drawColor(Color.BLUE);
        player.unlockCanvasAndPost(frame);
        player.release();
        shadowOf(Looper.getMainLooper()).idle();

        // the headset's record and capture broadcasts
        QYCapturescreenlistener capture = new QYCapturescreenlistener();
        capture.setCallback(new CapturescreenCallback() {
            public void onRecord(int type) { print("CapturescreenCallback.onRecord", type); }
            public void onCapture(int type) { print("CapturescreenCallback.onCapture", type); }
        });
        // The listener starts before the record and capture broadcasts and stops after
        // CaptureIsRecording has been read.
        capture.Startcapturescreenlistener();
        app.sendBroadcast(new Intent("pvr.intent.action.ACTION_RECORD").putExtra("action_type", 1));
        app.sendBroadcast(new Intent("pvr.intent.action.ACTION_CAPTURE").putExtra("action_type", 2));
        shadowOf(Looper.getMainLooper()).idle();
        print("QYCapturescreenlistener.CaptureIsRecording()", capture.CaptureIsRecording());
        capture.Stopcapturescreenlistener();
    }

    /** Runtime permissions and the push, as the engine asks for them. */
    private static void permissionsAndPush(Activity activity) throws Exception {
        // runtime permissions; the user answers the system's dialog as -Dpermission.answer=granted|denied|never says
        String camera = Manifest.permission.CAMERA;
        // Printed before the request and again after the dialog is answered, so the two values
        // show the effect of the answer.
        print("QYPermission.hasPermissions(CAMERA)", QYPermission.hasPermissions(activity, camera));
        QYPermission.requestPermissions(activity, camera, new PermissionCallback() {
            public void onGranted(String granted) { print("PermissionCallback.onGranted", granted); }
            public void onDenied(String denied, String granted) { print("PermissionCallback.onDenied", denied + " | " + granted); }
            public void onNeverAskAgain(String neverAskAgain) { print("PermissionCallback.onNeverAskAgain", neverAskAgain); }
        });
        answerPermissionDialog(activity, camera, System.getProperty("permission.answer", "granted"));
        print("QYPermission.hasPermissions(CAMERA)", QYPermission.hasPermissions(activity, camera));
        QYPermission.startAppSetting(activity);
        print("QYPermission.startAppSetting() started", shadowOf(activity).getNextStartedActivity());

        // push started, a push clicked before now handed on
        SystemInfo.getInstance().initPushService(true);
        print("getIntentInfo() after initPushService(true)", SystemInfo.getInstance().getIntentInfo());
    }

    /** Voice input and live chat. */
    private static void voiceAndChat(Application app) throws Exception {
        // voice input: the callback prints each (code, text) that AsrService reports
        AsrService.initialize("YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY", "YOUR_DUER_API_KEY");
        // The service is fetched only after initialize has been given the keys.
        AsrService asr = AsrService.getAsrService();
        asr.setCallback((code, text) -> print("AsrCallback.onAsrResult", code + " " + text));
        asr.setInputTimeout(5000);
        asr.setProcessDelay(800);
        // The listen, instant-result, barrage-listen and quit calls run in turn before release;
        // their results come through the callback.
        asr.listenVoiceDefault();
        asr.resultInstant();
        asr.listenVoiceForBarrage();
        asr.quitVoice();
        asr.release();

        // live chat: -Dchat.type=1 (Qishow, the default) or 0 (PPC), -Dchat.room=ID, -Dchat.roomClosed=true, -Dchat.brokerDown=true
        ChatServers chatServers = ChatServers.start();
        String room = System.getProperty("chat.room", "1001");
        // Boolean.getBoolean is true only when the property's text is true, so an absent property
        // leaves the room open and the broker running.
        boolean brokerDown = Boolean.getBoolean("chat.brokerDown");
        if (Boolean.getBoolean("chat.roomClosed")) chatServers.closeRoom(room);
        if (brokerDown) chatServers.stopBroker();
        // Counted down by the first onConnected or onError; the wait below ends after 10 seconds
        // whether or not either one arrives.
        CountDownLatch chatAnswered = new CountDownLatch(1);
        ChatService.SetEnv("{\"appKey\":\"app-key\",\"ppcSignKey\":\"ppc-key\",\"qishowSignKey\":\"qishow-key\",\"packageName\":\""
                + app.getPackageName() + "\",\"appVersion\":\"1.0\",\"agentType\":\"7\",\"debug\":\"0\"}");
        ChatService.getInstance().setConnectListener(new ChatConnectListener() {
            public void onConnected() { print("ChatConnectListener.onConnected", ""); chatAnswered.countDown(); }
            public void onError(String error, String msg) { print("ChatConnectListener.onError", error + " " + msg); chatAnswered.countDown(); }
            public void onRoomClosed() { print("ChatConnectListener.onRoomClosed", ""); }
        });
        ChatService.getInstance().setMessageListener(new ChatMessageListener() {
            public void onReceive(String message) { print("ChatMessageListener.onReceive", message); }
            public void onSend(boolean success, String code, String msg) { print("ChatMessageListener.onSend", success + " " + code + " " + msg); }
        });
        // init follows SetEnv and both listeners, so the first connection events reach them; the
        // chat type comes from -Dchat.type and is 1 when absent.
        ChatService.getInstance().init(Integer.getInteger("chat.type", 1), "", "", "engine", "", "device-1");
        ChatService.getInstance().connect(room);
        chatAnswered.await(10, TimeUnit.SECONDS);
        // A room message is published only while the broker runs.
        if (!brokerDown) chatServers.publish(room, "{\"t\":1,\"content\":\"hello from the Qishow room\"}");
        ChatService.getInstance().sendMessage("hello from the engine", room);
        Thread.sleep(2000); // the answers come on the chat's own threads
        ChatService.getInstance().disconnect();
        // Release follows disconnect, and the servers are stopped only after their records have
        // been printed.
        ChatService.getInstance().release();
        // Prints what the chat servers recorded: the dispatch requests and the chat messages.
        print("chat server got", chatServers.dispatches + " " + chatServers.chatMessages);
        chatServers.stop();
    }

    /** The engine's login bridge. */
    private static void passport(Application app, Activity activity) throws Exception {
        // the engine's passport bridge: its callback (recording what it is told), toLogin opens the
        // lite login where the user logs in by SMS with the stand-in's code, the user's values,
        // the session refresh, the password page, logout, and a wrong code on a second lite login
        PassportServer passport = PassportServer.start();
        // A new host process is set up, and the host is set as the passport callback before login,
        // so the events it records cover the whole flow.
        VrPassportHost.newProcess();
        VrPassportHost passportEngine = new VrPassportHost();
        PassportService.getInstance().setCallback(passportEngine);
        // Waits until the passport client is a QiyiVRClient before login starts.
        VrPassportHost.await(() -> PB.client() instanceof QiyiVRClient);
        PassportService.getInstance().toLogin();
        // true logs in with the correct SMS code; the second login below passes false for a wrong
        // one.
        PassportServiceTest.smsLoginOnLitePage(passport, "13800001234", true);
        VrPassportHost.await(() -> passportEngine.events.contains("lite:true"));
        print("PassportUtils.getUserPhone()", PassportUtils.getUserPhone());
        // Kept so the wait below can see updateUserInfo replace the auth cookie.
        String cookie = PassportUtils.getAuthcookie();
        PassportManager.updateUserInfo(activity);
        VrPassportHost.await(() -> !cookie.equals(PassportUtils.getAuthcookie()));
        print("updateUserInfo renewed the auth cookie", !cookie.equals(PassportUtils.getAuthcookie()));
        // Fingerprint gets the renewed cookie and the user id; its result arrives through the
        // callback and is only printed.
        Fingerprint.getInstance().InitWithParams(PassportUtils.getAuthcookie(), PassportUtils.getUserId());
        Fingerprint.getInstance().GetDfp(new com.velreren.security.fingerprint.action.Callback<String>() {
            @Override
            public void onSuccess(String dfp) {
                print("Fingerprint.GetDfp", dfp);
            }

            @Override
            public void onFailed(String reason) {
                print("Fingerprint.GetDfp failed", reason);
            }
        });
        PassportManager.toModifyPassword(activity);
        // The password page is started from the application, so the application's next started
        // activity is read.
        print("toModifyPassword opened", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        PassportService.getInstance().toLoginOut();
        VrPassportHost.await(() -> passportEngine.events.contains("logout"));
        // Clearing the toasts makes the latest toast come from the second login; the wait ends on
        // the first toast that is not the code-sent text.
        ShadowToast.reset();
        PassportService.getInstance().toLogin();
        PassportServiceTest.smsLoginOnLitePage(passport, "13800001234", false);
        VrPassportHost.await(() -> ShadowToast.getTextOfLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().equals(app.getString(org.velreren.android.video.ui.account.R.string.psdk_code_sent)));
        print("wrong code", ShadowToast.getTextOfLatestToast());
        // Prints every event the host recorded, then every request the passport server received.
        print("engine callback got", passportEngine.events);
        print("passport server got", passport.requests);
    }

    /** The log record. */
    private static void logRecord(Application app) throws Exception {
        // the log record, called as its callers (outside the tree) would: init, a line, one
        // feedback upload with the logs to the stand-in report server
        ReportServer reports = ReportServer.start();
        // Points the tracker at the local report server before LogRecord is initialised.
        TrackerConfig._SERVER = "http://localhost:" + reports.getPort();
        LogRecord.init(app);
        LogRecord.i("Start", "the engine started");
        print("LogRecord.getIqiyiLog()", LogRecord.getIqiyiLog());
        BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        LogRecord.sendFeedback(new UploadExtraInfo("start example"), new UploadOption(true, true, true),
                new Feedback("no sound", "user@example.com"), new IFeedbackResultListener() {
                    @Override
                    public void sendReportSuccess(String idOrCode, String reportPath) {
                        sent.add("success " + idOrCode + " " + reportPath);
                    }

                    @Override
                    public void sendReportFailed(String code) {
                        sent.add("failed " + code);
                    }
                });
        // Waits up to 300 rounds of 20 ms for the listener's first answer, running main-looper
        // tasks in each round; the poll below prints null if none came.
        for (int i = 0; i < 300 && sent.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        print("LogRecord.sendFeedback(...)", sent.poll());
        print("report server got form", reports.forms);
        print("report server got upload", reports.uploads);
        reports.stop();
    }

    /** Pingback. */
    private static void pingback(Application app) throws Exception {
        // pingback, called as its callers (outside the tree) would: set up and start the manager,
        // send one act pingback to the stand-in pingback server
        PingbackServer pingbacks = PingbackServer.start(0);
        // The host is set and the manager initialised before start, and all of that before the act
        // pingback is sent.
        PingbackManager.setPingbackHost("pingback.example:" + pingbacks.getPort());
        PingbackManagerFactory.initPingbackManager(app, PingbackManager.getDefaultBizKey());
        PingbackManager.start();
        PingbackMaker.act("20", "home", "player", "play", null).send();
        // Waits up to about 6 seconds, 300 rounds of 20 ms, for the server to record a pingback.
        for (int i = 0; i < 300 && pingbacks.received.isEmpty(); i++) {
            Thread.sleep(20);
        }
        print("pingback server got", pingbacks.received);
        pingbacks.stop();
    }

    /** The crash reporter and the APM agent. */
    private static void crashAndApm(Application app) throws Exception {
        // the crash reporter and the APM agent, started as the app's start-up (outside the tree)
        // would, on Wi-Fi; a Java crash on a worker thread goes to the stand-in crash-report server
        CrashReportServer.start();
        // Wi-Fi becomes the active network before the crash reporter is initialised.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CrashReportParams crash = new CrashReportParams().setProcessName(app.getPackageName()).setV("1.0.0")
                .setBlockSwitch(1).setBlockSamplerRate("1");
        XCrashWrapper.getInstance().init(app, 10, 100, crash);
        // An uncaught exception on a new thread named worker; join waits up to 10 seconds for the
        // thread to end.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("a crash on a worker thread");
        }, "worker");
        worker.start();
        worker.join(10000);
        // Prints the first line of CrashMsg from the first report the server received at /crash;
        // get(0) throws if no report came.
        print("crash server got", CrashReportServer.at("/crash").get(0).body.optString("CrashMsg").split("\\n")[0]);
        print("XCrashWrapper.getLaunchCrashCount().javaLaunchCrashCount", XCrashWrapper.getInstance().getLaunchCrashCount().javaLaunchCrashCount);
        BlockHandler.getInstance().init(app, app.getPackageName(), crash);
        // The main looper's message logging gets a line before and after each message it
        // dispatches, and BlockLoopMonitor is what receives those lines.
        Looper.getMainLooper().setMessageLogging(new BlockLoopMonitor());
        QyApm.start(app, true);
        MemoryMonitor.getInstance().registerNative(0);
        MemoryMonitor.getInstance().start();
        Object stats = null;
        // Polls the task queue up to 100 times, sleeping 50 ms after each try, until MemoryMonitor
        // has queued an item.
        for (int i = 0; i < 100 && stats == null; i++, Thread.sleep(50)) {
            stats = TaskQueue.getInstance().poll();
        }
        // The item is cast to MemoryStats for its name and value; null is printed if nothing was
        // queued in time.
        print("MemoryMonitor queued", stats == null ? null : ((MemoryStats) stats).name + " " + ((MemoryStats) stats).value);
    }

    /** The style system. */
    private static void styles(Application app) throws Exception {
        // the host's UI and its style system: the built-in theme, a style set, rendered onto a view
        QyUi.initialize(app, null, new ThemeInitialization(new ThemeFallback("base_layout", "1", "qyui/base_layout.json"), null, null), null, null);
        for (int i = 0; i < 200 && QyUi.get(app).getTheme() == null; i++) Thread.sleep(50);
        print("QyUi.getStyleSet(\"card\")", QyUi.getStyleSet(app, "card"));
        LinearLayout card = new LinearLayout(app);
        // Renders the card style onto a new LinearLayout and prints the layout height the render
        // set.
        print("QyUi.with(card).render(card, \"card\")", QyUi.with(card).render(card, "card", RenderPolicy.DEFAULT) + ", height " + card.getLayoutParams().height);
    }

    /** RTC signalling. */
    private static void rtc() throws Exception {
        // RTC play signalling, run as the player (outside the tree) runs it: the config host has a decode
        // config, the media server stand-in a stream from an outside encoder; the example answers the offer
        RtcConfig.config = "{\"player_control\":{\"retryCount\":3,\"allHw\":1}}";
        RtcConfig.start();
        MediaServer media = MediaServer.start();
        media.holdMillis = 200;
        // A video-only H264 offer description, served for the path that the client's URL names.
        media.streams.put("/liveshow/demo", "v=0\r\ns=-\r\nt=0 0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:0\r\na=rtpmap:96 H264/90000\r\n");
        BlockingQueue<SessionDescription> offers = new LinkedBlockingQueue<>();
        WebSocketRTCClient rtc = new WebSocketRTCClient(new AppRTCClient.SignalingEvents() {
            public void onSetDecodeType(boolean hard) { print("SignalingEvents.onSetDecodeType", hard); }
            public void onConnectedToRoom(AppRTCClient.SignalingParameters p, String stream) { print("SignalingEvents.onConnectedToRoom", stream); }
            public void onRemoteDescription(SessionDescription sdp, String stream) { print("SignalingEvents.onRemoteDescription", sdp.type + " " + stream); offers.add(sdp); }
            public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates, String stream) { print("SignalingEvents.onRemoteIceCandidatesRemoved", stream); }
            public void onChannelError(String text, int type, int code, String stream) { print("SignalingEvents.onChannelError", text + " " + type + " " + code); }
            public void onSetConfigValue(String json, RTCMode mode) { print("SignalingEvents.onSetConfigValue", json); }
            public void onSetConfigRetryCount(int count) { print("SignalingEvents.onSetConfigRetryCount", count); }
        }, "http://media.example:" + media.getPort() + "/liveshow/demo?roomid=1", false, false, RTCMode.PLAY_GAME);
        // Connecting to the room starts signalling; the server's offer arrives through
        // onRemoteDescription into the queue.
        rtc.connectToRoom(new AppRTCClient.RoomConnectionParameters("", "", false, "", "NT_WIFI2_4G", "3", "demo", 0));
        SessionDescription offer = offers.poll(10, TimeUnit.SECONDS);
        // The answer is the offer with sendonly turned into recvonly and every candidate line
        // removed; if no offer came within 10 seconds, offer is null and this line fails.
        rtc.sendAnswerSdp(new SessionDescription(SessionDescription.Type.ANSWER, offer.description.replace("a=sendonly", "a=recvonly").replaceAll("a=candidate.*\r\n", "")));
        rtc.sendLocalIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host"));
        // Gives the server a second to record the answer and keep-alives before the first session
        // is read.
        Thread.sleep(1000);
        MediaServer.Session session = media.sessions.values().iterator().next();
        print("media server: player's answer, keep-alives", session.answer + ", " + session.keepAlives);
        // Stop is sent before disconnecting; 200 ms later the printed session map shows whether
        // the server has dropped the session.
        rtc.sendStopToJanus();
        rtc.disconnectFromRoom();
        Thread.sleep(200);
        print("media server sessions after stop", media.sessions);
        media.stop();
    }

    /** The ad-network union. */
    private static void ads(Activity activity) throws Exception {
        // the ad-network union, as the player (outside the tree) drives it: an episode, the ad engine's
        // response of two ads from two networks, shut down; ShadowCupidJni plays the engine
        UnionRollHandler.initEpisode(0x10000, activity);
        print("UnionRollHandler.noticeAdnServerAdm(...)", UnionRollHandler.noticeAdnServerAdm(0x10000,
                "[{\"adnType\":3,\"adId\":65537,\"codeId\":\"c1\",\"adnAdType\":1,\"adm\":\"m1\"},"
                        + "{\"adnType\":5,\"adId\":65538,\"codeId\":\"c2\",\"adnAdType\":1,\"adm\":\"m2\"}]"));
        // Prints the callbacks that ShadowCupidJni recorded from the union handler.
        print("ad engine got", ShadowCupidJni.adnCallbacks);
        UnionRollHandler.shutDownEpisode(0x10000);
    }

    /** The system's permission dialog, answered by the user. */
    private static void answerPermissionDialog(Activity activity, String permission, String answer) {
        // Idles the main looper first, so the request has reached the activity before its started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean granted = "granted".equals(answer);
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        // The rationale flag is true only for denied, so denied and never differ only in this
        // flag; any answer other than granted is reported as PERMISSION_DENIED.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, "denied".equals(answer));
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Returns the result the way the system's permission dialog would: RESULT_OK with the
        // requested names and one result for each.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /**
     * One line per call: print("x", 5) prints x = 5, and a null result prints as null.
     */
    private static void print(String call, Object result) {
        System.out.println(call + " = " + result);
    }
}
