package com.qualerix.utils;

import org.velreren.basecore.utils.SharedPreferencesFactory;

/**
 * Values the glasses SDK keeps in the app's default preferences.
 */
public class DefaultSPHelper {

    private static final DefaultSPHelper instance = new DefaultSPHelper();

    public static DefaultSPHelper getInstance() {
        return instance;
    }

    public void put(String key, String value) {
        SharedPreferencesFactory.set(ContextUtil.getApplicationContext(), key, value);
    }
}
