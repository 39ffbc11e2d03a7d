package com.iqiyi.ivrcinema.cb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.LinearLayout;

import com.iqiyi.vr.pushmessage.PushMessageService;
import com.iqiyi.vr.pushmessage.PushNotifictationMessagehandler;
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
import com.velreren.vr.permission.PermissionCallback;
import com.velreren.vr.permission.QYPermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import reportserver.ReportServer;

/**
 * The program's start, with this class in the engine's part: Robolectric creates the application
 * named in the manifest, the launcher activity is created, started and resumed with the launch
 * extras given as system properties "extra.NAME=VALUE", and the engine-facing calls are made and
 * printed.
 *
 * mvn -B -q test -Dtest=Start -Dextra.video_id=42 -Dextra.title=Hello -Dpermission.answer=denied
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // stand-in of the iQID id service that SystemInfo.initIQIDSDK's fetch reaches (stubs/example)
        example.idservice.IdService.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("extra.")) {
                launch.putExtra(name.substring("extra.".length()), System.getProperty(name));
            }
        }
        // the launcher entries are activity-aliases (DesktopIcon's icons): start their target
        ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        Class<? extends Activity> launcher = Class.forName(
                info.targetActivity != null ? info.targetActivity : info.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().get();
        System.out.println("launched " + launcher.getName() + " with " + launch.getExtras());

        VRApplication vr = VRApplication.getInstance();
        print("VRApplication.getInstance()", vr);
        print("getIntentInfo()", vr.getIntentInfo());
        print("getDateTimeStamp()", vr.getDateTimeStamp());
        print("getDateTimeStamp()", vr.getDateTimeStamp());
        print("getRamAvailMem()", vr.getRamAvailMem());
        print("isSupport5G()", vr.isSupport5G());

        // the log record, called as its callers (outside the tree) would: init, a line, one
        // feedback upload with the logs to the stand-in report server
        ReportServer reports = ReportServer.start();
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
        for (int i = 0; i < 300 && sent.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        print("LogRecord.sendFeedback(...)", sent.poll());
        print("report server got form", reports.forms);
        print("report server got upload", reports.uploads);
        reports.stop();

        // runtime permissions; the user answers the system's dialog as -Dpermission.answer=granted|denied|never says
        String camera = Manifest.permission.CAMERA;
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

        // SystemInfo.initPushService(true): push started, a push clicked before now handed on
        PushNotifictationMessagehandler.getInstance().init(true);
        PushMessageService.getInstance().checkCacheMsg();
        print("getIntentInfo() after checkCacheMsg()", vr.getIntentInfo());

        // the host's UI and its style system: the built-in theme, a style set, rendered onto a view
        QyUi.initialize(app, null, new ThemeInitialization(new ThemeFallback("base_layout", "1", "qyui/base_layout.json"), null, null), null, null);
        for (int i = 0; i < 200 && QyUi.get(app).getTheme() == null; i++) Thread.sleep(50);
        print("QyUi.getStyleSet(\"card\")", QyUi.getStyleSet(app, "card"));
        LinearLayout card = new LinearLayout(app);
        print("QyUi.with(card).render(card, \"card\")", QyUi.with(card).render(card, "card", RenderPolicy.DEFAULT) + ", height " + card.getLayoutParams().height);
    }

    /** The system's permission dialog, answered by the user. */
    private static void answerPermissionDialog(Activity activity, String permission, String answer) {
        shadowOf(Looper.getMainLooper()).idle();
        boolean granted = "granted".equals(answer);
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, "denied".equals(answer));
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    private static void print(String call, Object result) {
        System.out.println(call + " = " + result);
    }
}
