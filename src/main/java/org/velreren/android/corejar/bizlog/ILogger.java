package org.velreren.android.corejar.bizlog;

/**
 * A logger that BLog hands its calls to once BLog.init has set it (in debug only). The module
 * forms name the business module of LogBizModule beside the tag; f is the fatal level.
 */
public interface ILogger {

    void d(String tag, String msg);

    void e(String tag, String msg);

    void w(String tag, String msg);

    void i(String tag, String msg);

    void v(String tag, String msg);

    void f(String tag, String msg);

    void d(String module, String tag, String msg);

    void e(String module, String tag, String msg);

    void w(String module, String tag, String msg);

    void i(String module, String tag, String msg);

    void v(String module, String tag, String msg);

    void f(String module, String tag, String msg);

    void d(String tag, Object... msg);

    void e(String tag, Object... msg);

    void w(String tag, Object... msg);

    void i(String tag, Object... msg);

    void v(String tag, Object... msg);

    void f(String tag, Object... msg);

    void d(String module, String tag, Object... msg);

    void e(String module, String tag, Object... msg);

    void w(String module, String tag, Object... msg);

    void i(String module, String tag, Object... msg);

    void v(String module, String tag, Object... msg);

    void f(String module, String tag, Object... msg);

    void e(String module, String tag, Throwable msg);

    void flush();

    /**
     * BLog falls back to DefaultLogger for every call made while this is false.
     */
    boolean isReady();
}
