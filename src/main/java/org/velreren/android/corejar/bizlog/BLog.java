/*
 * Static logging facade that routes each call either to an installed ILogger or to a built-in
 * DefaultLogger. Every method copies sLogger into a local once and uses that logger only if it is
 * non-null and its isReady() returns true. Otherwise the same arguments go to the fallback, so a
 * call is never dropped for lack of a logger. init decides which logger is installed. The class
 * also holds a shared, thread-safe list of feedback listeners that callers add to and read.
 */
package org.velreren.android.corejar.bizlog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BLog {
    /**
     * Written by init, possibly on another thread. volatile makes the new value visible to every
     * logging call.
     */
    private static volatile ILogger sLogger;
    /**
     * Copy-on-write lets one thread iterate the list while another adds to it. Each iteration sees
     * a snapshot. Nothing here removes entries.
     */
    private static volatile CopyOnWriteArrayList<IFeedbackListener> sFeedbackListeners
            = new CopyOnWriteArrayList<>();
    /**
     * Never reassigned. It is the target whenever the installed logger is absent or not ready.
     */
    private static DefaultLogger sDefaultLogger = new DefaultLogger();
    /**
     * Becomes true on any init call, including one with isDebug false, and nothing here resets it.
     */
    private static volatile boolean sHasInit = false;

    private BLog() {
    }

    /**
     * With isDebug false the supplied logger is discarded and sLogger is cleared, so all output
     * goes to DefaultLogger. A later call replaces whatever an earlier one set.
     */
    public static void init(ILogger logger, boolean isDebug) {
        sLogger = isDebug ? logger : null;
        sHasInit = true;
    }

    /**
     * A true result means init ran, not that a custom logger is active.
     */
    public static boolean hasInit() {
        return sHasInit;
    }

    /**
     * 打印D级别日志
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        // Reading the field once ensures the null check, the ready check and the call all use the
        // same instance, even if init swaps it in between.
        ILogger logger = sLogger;
        // Readiness is checked on every call. Until isReady() turns true, messages go to
        // DefaultLogger, and this class keeps no buffer of them.
        if (logger != null && logger.isReady()) {
            logger.d(tag, msg);
        } else {
            sDefaultLogger.d(tag, msg);
        }
    }

    /**
     * 打印E级别日志
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.e(tag, msg);
        } else {
            sDefaultLogger.e(tag, msg);
        }
    }

    /**
     * 打印W级别的日志
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.w(tag, msg);
        } else {
            sDefaultLogger.w(tag, msg);
        }
    }

    /**
     * 打印I级别的日志
     *
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.i(tag, msg);
        } else {
            sDefaultLogger.i(tag, msg);
        }
    }

    /**
     * 打印V级别的日志
     *
     * @param tag
     * @param msg
     */
    public static void v(String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.v(tag, msg);
        } else {
            sDefaultLogger.v(tag, msg);
        }
    }

    /**
     * DefaultLogger sends this level to the error channel when it handles the call.
     */
    public static void f(String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.f(tag, msg);
        } else {
            sDefaultLogger.f(tag, msg);
        }
    }

    /**
     * The module is passed as a separate argument. DefaultLogger folds it into the tag as
     * module_tag.
     */
    public static void d(String module, String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.d(module, tag, msg);
        } else {
            sDefaultLogger.d(module, tag, msg);
        }
    }

    public static void e(String module, String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.e(module, tag, msg);
        } else {
            sDefaultLogger.e(module, tag, msg);
        }
    }

    public static void w(String module, String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.w(module, tag, msg);
        } else {
            sDefaultLogger.w(module, tag, msg);
        }
    }

    public static void i(String module, String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.i(module, tag, msg);
        } else {
            sDefaultLogger.i(module, tag, msg);
        }
    }

    public static void v(String module, String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.v(module, tag, msg);
        } else {
            sDefaultLogger.v(module, tag, msg);
        }
    }

    public static void f(String module, String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.f(module, tag, msg);
        } else {
            sDefaultLogger.f(module, tag, msg);
        }
    }

    /**
     * The varargs parts are passed on as one array. How they are joined is left to the receiving
     * logger.
     */
    public static void d(String tag, Object... msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.d(tag, msg);
        } else {
            sDefaultLogger.d(tag, msg);
        }
    }

    public static void e(String tag, Object... msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.e(tag, msg);
        } else {
            sDefaultLogger.e(tag, msg);
        }
    }

    public static void w(String tag, Object... msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.w(tag, msg);
        } else {
            sDefaultLogger.w(tag, msg);
        }
    }

    public static void i(String tag, Object... msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.i(tag, msg);
        } else {
            sDefaultLogger.i(tag, msg);
        }
    }

    public static void v(String tag, Object... msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.v(tag, msg);
        } else {
            sDefaultLogger.v(tag, msg);
        }
    }

    public static void f(String tag, Object... msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.f(tag, msg);
        } else {
            sDefaultLogger.f(tag, msg);
        }
    }

    public static void d(String module, String tag, Object... msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.d(module, tag, msg);
        } else {
            sDefaultLogger.d(module, tag, msg);
        }
    }

    public static void e(String module, String tag, Object... msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.e(module, tag, msg);
        } else {
            sDefaultLogger.e(module, tag, msg);
        }
    }

    public static void w(String module, String tag, Object... msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.w(module, tag, msg);
        } else {
            sDefaultLogger.w(module, tag, msg);
        }
    }

    public static void i(String module, String tag, Object... msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.i(module, tag, msg);
        } else {
            sDefaultLogger.i(module, tag, msg);
        }
    }

    public static void v(String module, String tag, Object... msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.v(module, tag, msg);
        } else {
            sDefaultLogger.v(module, tag, msg);
        }
    }

    public static void f(String module, String tag, Object... msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.f(module, tag, msg);
        } else {
            sDefaultLogger.f(module, tag, msg);
        }
    }

    /**
     * The only Throwable overload, available just for the error level with a module.
     */
    public static void e(String module, String tag, Throwable msg) {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.e(module, tag, msg);
        } else {
            sDefaultLogger.e(module, tag, msg);
        }
    }

    /**
     * Flushes whichever logger the ready check selects. The fallback's flush only writes a "flush"
     * log line.
     */
    public static void flush() {
        ILogger logger = sLogger;
        if (logger != null && logger.isReady()) {
            logger.flush();
        } else {
            sDefaultLogger.flush();
        }
    }

    /**
     * Null and duplicate listeners are both accepted. Adding the same listener twice stores two
     * entries.
     */
    public static void addFeedbackListener(IFeedbackListener listener) {
        sFeedbackListeners.add(listener);
    }

    /**
     * Returns the live shared list, not a copy, so anything added through it is seen by all
     * callers.
     */
    public static List<IFeedbackListener> getFeedbackListeners() {
        return sFeedbackListeners;
    }
}
