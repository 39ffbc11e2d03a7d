/*
 * Unchecked, so requirePingbackManager can throw it without callers declaring it.
 */
package org.velreren.android.pingback.exception;

public class PingbackRuntimeException extends RuntimeException {
    public PingbackRuntimeException(String message) {
        super(message);
    }
}
