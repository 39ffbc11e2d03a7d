package com.norvabex.cupid.exception;

/**
 * A cupid library failed to load.
 */
public class CupidLoadException extends Exception {
    public CupidLoadException(Throwable cause) {
        super(cause);
    }
}
