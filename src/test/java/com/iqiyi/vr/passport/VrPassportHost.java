package com.iqiyi.vr.passport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportLazyInitializer;
import com.iqiyi.passportsdk.PassportTestHost;

import example.passport.PassportServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's part for the VR passport tests: the passport stand-in, the engine's login
 * callback (it records the events), and a fresh start of the passport for each test (the
 * once-per-process start is undone). UI helpers run the lite pages' views.
 */
public final class VrPassportHost implements PassportLoginCallback {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public PassportServer server;

    /** Starts the stand-in and the passport as the engine does, with this callback set. */
    public static VrPassportHost start() throws Exception {
        VrPassportHost host = new VrPassportHost();
        host.server = PassportServer.start();
        setStatic(PassportService.class, "instance", null);
        setStatic(PassportLazyInitializer.class, "sDone", false);
        PassportService.getInstance().setCallback(host);
        PassportLazyInitializer.init();
        return host;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Override
    public void OnLogin(String authcookie) {
        events.add("login:" + authcookie);
    }

    @Override
    public void OnLogout() {
        events.add("logout");
    }

    @Override
    public void OnOpenLiteWithCallback(boolean isSuccess) {
        events.add("lite:" + isSuccess);
    }

    /** The activity the app started last, created and shown. */
    public static <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        PassportTestHost.await(() -> true);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        PassportTestHost.await(() -> true);
    }
}
