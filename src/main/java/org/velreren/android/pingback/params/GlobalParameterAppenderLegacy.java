package org.velreren.android.pingback.params;

/**
 * The appender of the older pingbacks (PingbackMaker.longyuanAct); it adds the same parameters.
 */
public class GlobalParameterAppenderLegacy extends GlobalParameterAppender {
    private static final GlobalParameterAppenderLegacy sInstance = new GlobalParameterAppenderLegacy();

    private GlobalParameterAppenderLegacy() {
    }

    public static GlobalParameterAppenderLegacy getInstance() {
        return sInstance;
    }
}
