package com.iqiyi.ivrcinema.cb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.velreren.vr.app.VRApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start, with this class in the engine's part: Robolectric creates the application
 * named in the manifest, the launcher activity is created, started and resumed with the launch
 * extras given as system properties "extra.NAME=VALUE", and the engine-facing calls are made and
 * printed.
 *
 * mvn -B -q test -Dtest=Start -Dextra.video_id=42 -Dextra.title=Hello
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
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).create().start().resume();
        System.out.println("launched " + launcher.getName() + " with " + launch.getExtras());

        VRApplication vr = VRApplication.getInstance();
        print("VRApplication.getInstance()", vr);
        print("getIntentInfo()", vr.getIntentInfo());
        print("getDateTimeStamp()", vr.getDateTimeStamp());
        print("getDateTimeStamp()", vr.getDateTimeStamp());
        print("getRamAvailMem()", vr.getRamAvailMem());
        print("isSupport5G()", vr.isSupport5G());
    }

    private static void print(String call, Object result) {
        System.out.println(call + " = " + result);
    }
}
