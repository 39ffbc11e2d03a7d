/*
 * Reports a network failure according to the static crashMode flag: crash mode logs request and
 * response details and then rethrows, otherwise the stack trace is printed only under
 * HttpLog.DEBUG and the exception is swallowed.
 */
package org.velreren.net.exception;

import org.velreren.net.HttpLog;
import org.velreren.net.Request;
import org.velreren.net.adapter.NetworkResponse;

public class ExceptionHandler {
    public static boolean crashMode;

    public static void handleException(Request request, NetworkResponse response, Exception e) {
        if (crashMode) {
            StringBuilder builder = new StringBuilder();
            builder.append("Meeting Exception, crash only under debug mode.");
            if (null != request) {
                builder.append("\nurl = ").append(request.getUrl());
            }
            if(null != response){
                builder.append("\ncontent length = ").append(response.contentLength);
                if(null != response.stringContent){
                    builder.append("\ncontent = ").append(response.stringContent);
                }
            }
            HttpLog.e(builder.toString());
            // The original exception becomes the cause and the URL the message, which is empty
            // when no request was given.
            throw new RuntimeException(request == null ? "" : request.getUrl(), e);
        } else if (HttpLog.DEBUG) {
            e.printStackTrace();
        }
    }
}
