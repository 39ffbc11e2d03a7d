package com.iqiyi.passportsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.passportsdk.external.IClient;
import com.iqiyi.passportsdk.external.IContext;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.PassportConfig;

import example.passport.PassportServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part for passport tests: its hooks (the values below, else empty ones), a
 * callback that records login events, the passport stand-in, and a bounded wait that runs the
 * main looper.
 */
public final class PassportTestHost {
    public static final List<String> EVENTS = new ArrayList<>();
    private static final Map<String, Object> VALUES = Map.of("getAgentType", "649", "getPtid",
            "02023871010000000000", "getLang", "zh_CN", "getDfp", "dfp-test", "getApp_lm", "cn");

    private PassportTestHost() {
    }

    @SuppressWarnings("unchecked")
    static <T> T hooks(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getName().equals("sdkLogin")) {
                return hooks(IClient.ISdkLogin.class);
            }
            if (m.isDefault()) {
                return false;
            }
            Class<?> r = m.getReturnType();
            return VALUES.containsKey(m.getName()) ? VALUES.get(m.getName()) : r == String.class ? ""
                    : r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : null;
        });
    }

    /** Starts the stand-in and inits the passport in the main process; nobody is logged in. */
    public static PassportServer init() throws Exception {
        PassportServer server = PassportServer.start();
        EVENTS.clear();
        PassportConfig config = new PassportConfig.Builder().setGetter(hooks(IContext.class))
                .setClient(hooks(IClient.class)).build();
        Passport.init(RuntimeEnvironment.getApplication(), config, new PassportCallback() {
            @Override
            public void onLoginUserInfoChanged() {
                EVENTS.add("changed");
            }

            @Override
            public void onLogin() {
                EVENTS.add("login");
            }

            @Override
            public void onLogout() {
                EVENTS.add("logout");
            }
        }, null);
        return server;
    }

    /** Runs the main looper until done, for at most 20 seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }
}
