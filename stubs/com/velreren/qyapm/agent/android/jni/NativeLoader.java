/*
 * Stand-in for the loader of the APM agent's native memstats library, which can't be had here:
 * there is nothing to load, NativeMemoryMonitor reads the values itself.
 */
package com.velreren.qyapm.agent.android.jni;

public class NativeLoader {

    public static boolean load() {
        return true;
    }
}
