package com.iqiyi.passportsdk;

/**
 * The host's initializer, stored before the SDK may first be used.
 */
public class PassportInitializerHolder {
    public static volatile PassportInitializer initializer;

    private PassportInitializerHolder() {
    }
}
