package com.qualafen.crashreporter.utils;

/**
 * The crash reporter's log: the app's DebugLog under the name its files use.
 */
public class DebugLog extends org.velreren.android.corejar.debug.DebugLog {
}
