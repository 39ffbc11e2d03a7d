/*
 * Checks how BLog routes log lines, reading what reached the default Android logger through
 * Robolectric's ShadowLog and recording calls to an ILogger proxy. With no logger, lines go to the
 * default logger with the module prefixed to the tag. A logger installed in debug mode takes the
 * lines only while isReady returns true; a logger that is not ready, or debug being off, sends
 * them back to the default logger.
 */
package org.velreren.android.corejar.bizlog;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BLogTest {

    /**
     * Formats the newest captured entry as priority, tag and message, separated by spaces.
     */
    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        ShadowLog.LogItem item = logs.get(logs.size() - 1);
        return item.type + " " + item.tag + " " + item.msg;
    }

    /** A logger that notes each call's method and arguments while ready says so. */
    private static ILogger logger(final List<String> calls, final boolean ready) {
        // Every call except isReady is recorded as its name plus deepToString of its arguments, so
        // varargs show as nested lists, and it returns null.
        return (ILogger) Proxy.newProxyInstance(ILogger.class.getClassLoader(), new Class<?>[]{ILogger.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("isReady")) {
                        return ready;
                    }
                    calls.add(method.getName() + " " + Arrays.deepToString(args));
                    return null;
                });
    }

    @Test
    public void withoutALoggerLinesGoToTheDefaultLoggerWithTheModuleInTheTag() {
        BLog.init(null, true);
        BLog.i(LogBizModule.PLAYER, "Seek", "to 42");
        // The PLAYER module adds the tag prefix PLAYER_.
        assertEquals(Log.INFO + " PLAYER_Seek to 42", lastLog());
        BLog.f("Main", "fatal");
        // f without a module logs at error level, with the tag unchanged.
        assertEquals(Log.ERROR + " Main fatal", lastLog());
        BLog.e(LogBizModule.MAIN, "Font", new IllegalStateException("bad size"));
        // MAIN prefixes MYMAIN_, and the throwable is logged starting with its toString.
        assertEquals(true, lastLog().startsWith(Log.ERROR + " MYMAIN_Font java.lang.IllegalStateException: bad size"));
    }

    @Test
    public void aLoggerSetInDebugTakesTheLinesWhileReady() {
        List<String> calls = new ArrayList<>();
        BLog.init(logger(calls, true), true);
        BLog.w("PAGE", "Card", "slow");
        BLog.d("Tag", 1, 2);
        // d's varargs reach the logger as one array argument, shown as [1, 2].
        assertEquals("[w [PAGE, Card, slow], d [Tag, [1, 2]]]", calls.toString());

        // A logger that is not ready records nothing, and the line reaches the default logger.
        BLog.init(logger(calls, false), true);
        BLog.v("Tag", "not ready");
        assertEquals(Log.VERBOSE + " Tag not ready", lastLog());

        // With debug off, even a ready logger is bypassed.
        BLog.init(logger(calls, true), false);
        BLog.i("Tag", "release");
        assertEquals(Log.INFO + " Tag release", lastLog());
        // Only the two calls made through the first logger were recorded.
        assertEquals(2, calls.size());
        assertEquals(true, BLog.hasInit());
    }
}
