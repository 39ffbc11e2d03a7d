package com.iqiyi.ivrcinema.vrservice;

import android.util.Log;

import com.velreren.vr.app.VRApplication;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties through reflection; the loader, class and method are cached in
 * statics after the first lookup.
 */
public class SystemPropertyReader {
    private static String TAG = "SystemPropertyReader";

    private static ClassLoader mClassLoader;
    private static Class mSystemProperties;
    private static Method mMethodGet;

    /**
     * 获取系统属性
     * @param name 属性名称
     * @param defaultValue 默认值
     * @return 属性值，没有的话返回默认值
     */
    public static String getProp(String name, String defaultValue) {
        try {
            if (mClassLoader == null) {
                mClassLoader = VRApplication.getInstance().getClassLoader();
            }

            if (mSystemProperties == null) {
                mSystemProperties = mClassLoader.loadClass("android.os.SystemProperties");
            }

            if (mMethodGet == null) {
                mMethodGet = mSystemProperties.getMethod("get", String.class, String.class);
            }

            // get is static, so the receiver passed to invoke is ignored. get returns defaultValue
            // for a property that is not set; defaultValue is also used when reflection fails.
            String value = (String)mMethodGet.invoke(mSystemProperties, name, defaultValue);
            Log.i(TAG, String.format("getProp:[%s=%s]", name, value));
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
            // 其他错误同样返回默认值
        }
        Log.i(TAG, String.format("getProp:[%s=%s]", name, defaultValue));
        return defaultValue;
    }

    /**
     * -1 not checked yet, 0 not MIUI, 1 MIUI.
     */
    private static int mMiui = -1;
    /**
     * 判断是否为小米系统
     * @return true是小米系统，其他false
     */
    public static boolean isMiuiRom() {
        if (mMiui >= 0) {
            return mMiui == 1;
        }

        String miui = getProp("ro.miui.ui.version.name", null);
        // A missing and an empty version name both count as not MIUI, and the answer is cached.
        if (miui == null || miui.isEmpty()) {
            mMiui = 0;
            Log.i(TAG, "isMiuiRom:false");
            return false;
        } else {
            mMiui = 1;
            Log.i(TAG, "isMiuiRom:true");
            return true;
        }
    }

}
