package com.qualafen.crashreporter.core;

/**
 * The launch-crash counts (crashes within 10 s of the crash reporter's start, since they were last
 * cleared) and how often the app cleared them after a crash loop.
 */
public class CrashInfo {
    public final int javaLaunchCrashCount;
    public final int nativeLaunchCrashCount;
    public final int crashClearCount;

    CrashInfo(int javaLaunchCrashCount, int nativeLaunchCrashCount, int crashClearCount) {
        this.javaLaunchCrashCount = javaLaunchCrashCount;
        this.nativeLaunchCrashCount = nativeLaunchCrashCount;
        this.crashClearCount = crashClearCount;
    }
}
