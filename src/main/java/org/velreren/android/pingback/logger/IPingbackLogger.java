package org.velreren.android.pingback.logger;

/**
 * Set by the app (PingbackManager.setLogger) to take pingback's log lines.
 */
public interface IPingbackLogger {
    /**
     * @param priority an android.util.Log priority
     */
    void log(int priority, String tag, String message);
}
