/*
 * Sets up the Passport and PB SDKs off the main thread. init stores a PassportInit, which carries
 * the context and process name, in PassportInitializerHolder. It then runs
 * PassportLazyInitializer.lazyInit on a new thread named PassportInit. realInit builds one
 * PassportConfig and passes it, with the context, a callback and the process name, to both
 * Passport.init and PB.init.
 */
package com.iqiyi.vr.passport.init;

import android.content.Context;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportInitializer;
import com.iqiyi.passportsdk.PassportInitializerHolder;
import com.iqiyi.passportsdk.PassportLazyInitializer;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.http.PBHttpProxy;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.vr.passport.PassportCallbackImpl;
import com.iqiyi.vr.passport.QiyiVRClient;
import com.iqiyi.vr.passport.QiyiVRContext;
import com.iqiyi.vr.passport.QiyiVRUIConfig;
import com.iqiyi.vr.passport.QiyiVRUserCache;
import com.iqiyi.vr.passport.UserRecordOperator;

import org.velreren.context.QyContext;

public class PassportInit extends PassportInitializer {

    /**
     * Takes the application context from QyContext and leaves processName unset; context and
     * processName are fields inherited from PassportInitializer.
     */
    public PassportInit() {
        context = QyContext.getAppContext();
    }

    public PassportInit(Context context, String pid) {
        this.context = context;
        this.processName = pid;
    }

    public static void init(Context context) {
        // A null pid leaves processName null for both SDK init calls.
        init(context, null);
    }

    public static void init(Context context, String pid) {
        // This is assigned before start(), so Java's happens-before rule for Thread.start lets the
        // new thread see this initializer in the holder.
        PassportInitializerHolder.initializer = new PassportInit(context, pid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PassportLazyInitializer.lazyInit();
            }
        }, "PassportInit").start();
    }

    /**
     * Only the side effects of the UserRecordOperator constructor matter here; the instance is not
     * kept.
     */
    public static void initDB(Context context) {
        new UserRecordOperator(context);
    }

    @Override
    public void realInit() {
        PassportConfig config =
                new PassportConfig.Builder()
                        .setGetter(new QiyiVRContext())
                        .setCache(new QiyiVRUserCache())
                        .setHttpProxy(new PBHttpProxy())
                        .setClient(new QiyiVRClient())
                        .setUIConfig(new QiyiVRUIConfig())
                        .build();
        Passport.init(context, config, new PassportCallbackImpl(context), processName);
        // Each SDK gets its own PassportCallbackImpl, but both share the same config object.
        PB.init(context, config, new PassportCallbackImpl(context), processName);
    }

}
