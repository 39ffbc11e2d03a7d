package com.iqiyi.passportsdk.model;

import android.content.Context;
import android.os.Bundle;

import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.external.http.HttpRequest;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * A message to the passport module (module id 8388608): the action and what it needs. Beans come
 * from a small pool: obtain one, and the module releases it when the action is taken.
 */
public class PassportExBean extends ModuleBean {
    public static final int MODULE_PASSPORT = 8388608;
    private static final int POOL_SIZE = 5;
    private static final PassportExBean[] POOL = new PassportExBean[POOL_SIZE];
    private static int sPoolCount;

    public boolean isStatic;
    public Bundle bundle;
    public Context context;
    public String authcookie;
    public UserInfo userInfo;
    /** Contacts to import, as JSON text. */
    public String contacts;
    public HttpRequest httpRequest;
    public PassportConfig passportConfig;
    public PassportCallback passportCallback;
    /** Process name for an init through the module. */
    public String plug;

    private PassportExBean() {
    }

    public static PassportExBean obtain(int action) {
        PassportExBean bean = null;
        synchronized (POOL) {
            if (sPoolCount > 0) {
                bean = POOL[--sPoolCount];
                POOL[sPoolCount] = null;
            }
        }
        if (bean == null) {
            bean = new PassportExBean();
        }
        bean.mAction = action;
        return bean;
    }

    /** Clears the bean and keeps it for a later obtain. */
    public static void release(PassportExBean bean) {
        if (bean == null) {
            return;
        }
        bean.mAction = 0;
        bean.isStatic = false;
        bean.bundle = null;
        bean.context = null;
        bean.authcookie = null;
        bean.userInfo = null;
        bean.contacts = null;
        bean.httpRequest = null;
        bean.passportConfig = null;
        bean.passportCallback = null;
        bean.plug = null;
        synchronized (POOL) {
            if (sPoolCount < POOL_SIZE) {
                POOL[sPoolCount++] = bean;
            }
        }
    }

    @Override
    public int getModule() {
        return MODULE_PASSPORT;
    }
}
