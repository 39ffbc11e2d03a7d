package com.iqiyi.vr.passport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportLazyInitializer;
import com.iqiyi.passportsdk.model.PassportExBean;

import example.passport.PassportServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * The engine's part for the VR passport tests: the passport stand-in, the engine's login
 * callback (it records the events), and a fresh start of the passport for each test (the
 * once-per-process start is undone). UI helpers run the lite pages' views.
 */
public final class VrPassportHost implements PassportLoginCallback {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public PassportServer server;
    /** The stand-in's requests before this test (it serves the whole run). */
    private int before;

    /** Starts the stand-in and the passport as the engine does, with this callback set. */
    public static VrPassportHost start() throws Exception {
        VrPassportHost host = new VrPassportHost();
        host.server = PassportServer.start();
        host.before = host.server.requests.size();
        newProcess();
        PassportService.getInstance().setCallback(host);
        PassportLazyInitializer.init();
        return host;
    }

    /** The app's settings page logs out keeping the account for a quick login (passport action 201). */
    public void logoutKeepingTheAccount() {
        PassportExBean logout = PassportExBean.obtain(201);
        logout.bundle = new Bundle();
        logout.bundle.putBoolean("save_validate_token", true);
        ModuleManager.getInstance().getPassportModule().sendDataToModule(logout);
        await(() -> events.contains("logout"));
    }

    /** The paths the stand-in got in this test. */
    public List<String> requests() {
        List<String> all = new java.util.ArrayList<>(server.requests);
        return all.subList(before, all.size());
    }

    /** Undoes the passport's once-per-process start (tests before this one ran in the same JVM). */
    public static void newProcess() throws Exception {
        setStatic(PassportService.class, "instance", null);
        setStatic(PassportLazyInitializer.class, "sDone", false);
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

    /** The activity of this class the app started (other starts are passed over), created and shown. */
    public static <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                throw new AssertionError("not started: " + type.getSimpleName());
            }
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits (at most 20 s) until the app starts an activity of this class, then shows it. */
    public static <T extends Activity> T awaitStarted(Class<T> type) {
        List<Intent> passed = new java.util.ArrayList<>();
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                passed.add(next);
            }
            return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName());
        });
        return Robolectric.buildActivity(type, passed.get(passed.size() - 1)).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** Runs the main looper a frame's time on (a view's layout waits for its frame). */
    public static void idle() {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until done, for at most 20 seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError("interrupted");
            }
        }
    }
}
