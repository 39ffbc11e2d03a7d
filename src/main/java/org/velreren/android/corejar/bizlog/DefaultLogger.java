/*
 * Fallback ILogger that forwards every call straight to DebugLog; BLog uses it when no other
 * logger is ready. Calls that take a module join it to the tag with an underscore. For example,
 * module "PLAYER" with tag "Init" logs under "PLAYER_Init". The f level has no dedicated target
 * here and is always written through DebugLog.e. isReady is fixed at true, so this logger can
 * always be used.
 */
package org.velreren.android.corejar.bizlog;

import org.velreren.android.corejar.debug.DebugLog;

public class DefaultLogger implements ILogger {
    /**
     * Placed between module and tag in every module overload. Changing it changes every tag those
     * overloads produce.
     */
    private static final String SPLIT = "_";

    @Override
    public void d(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        DebugLog.e(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        DebugLog.w(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        DebugLog.i(tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        DebugLog.v(tag, msg);
    }

    @Override
    public void f(String tag, String msg) {
        // f is written at error level, so it shows up wherever error logs are shown.
        DebugLog.e(tag, msg);
    }

    @Override
    public void d(String module, String tag, String msg) {
        DebugLog.d(module + SPLIT + tag, msg);
    }

    @Override
    public void e(String module, String tag, String msg) {
        DebugLog.e(module + SPLIT + tag, msg);
    }

    @Override
    public void w(String module, String tag, String msg) {
        DebugLog.w(module + SPLIT + tag, msg);
    }

    @Override
    public void i(String module, String tag, String msg) {
        DebugLog.i(module + SPLIT + tag, msg);
    }

    @Override
    public void v(String module, String tag, String msg) {
        DebugLog.v(module + SPLIT + tag, msg);
    }

    @Override
    public void f(String module, String tag, String msg) {
        DebugLog.e(module + SPLIT + tag, msg);
    }

    /**
     * The Object array is handed to DebugLog's varargs overload as is, with no formatting here.
     */
    @Override
    public void d(String tag, Object... msg) {
        DebugLog.d(tag, msg);
    }

    @Override
    public void e(String tag, Object... msg) {
        DebugLog.e(tag, msg);
    }

    @Override
    public void w(String tag, Object... msg) {
        DebugLog.w(tag, msg);
    }

    @Override
    public void i(String tag, Object... msg) {
        DebugLog.i(tag, msg);
    }

    @Override
    public void v(String tag, Object... msg) {
        DebugLog.v(tag, msg);
    }

    @Override
    public void f(String tag, Object... msg) {
        DebugLog.e(tag, msg);
    }

    @Override
    public void d(String module, String tag, Object... msg) {
        DebugLog.d(module + SPLIT + tag, msg);
    }

    @Override
    public void e(String module, String tag, Object... msg) {
        DebugLog.e(module + SPLIT + tag, msg);
    }

    @Override
    public void w(String module, String tag, Object... msg) {
        DebugLog.w(module + SPLIT + tag, msg);
    }

    @Override
    public void i(String module, String tag, Object... msg) {
        DebugLog.i(module + SPLIT + tag, msg);
    }

    @Override
    public void v(String module, String tag, Object... msg) {
        DebugLog.v(module + SPLIT + tag, msg);
    }

    @Override
    public void f(String module, String tag, Object... msg) {
        DebugLog.e(module + SPLIT + tag, msg);
    }

    @Override
    public void e(String module, String tag, Throwable msg) {
        // The Throwable goes to DebugLog.e under the combined module_tag.
        DebugLog.e(module + SPLIT + tag, msg);
    }

    @Override
    public void flush() {
        // Nothing is buffered in this class, so flushing only records a log line under the tag
        // "DefaultLogger".
        DebugLog.log("DefaultLogger", "flush");
    }

    @Override
    public boolean isReady() {
        // Constant true, so a caller's readiness check never skips this logger.
        return true;
    }
}
