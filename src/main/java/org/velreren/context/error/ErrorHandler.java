package org.velreren.context.error;

import org.velreren.basecore.utils.ExceptionUtils;

public class ErrorHandler {

    /**
     * Errors that the caller has caught and goes on after are logged, not rethrown.
     */
    public static void handleError(Throwable e) {
        ExceptionUtils.printStackTrace(e);
    }
}
