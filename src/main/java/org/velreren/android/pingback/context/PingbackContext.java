package org.velreren.android.pingback.context;

import java.util.Map;

/**
 * What a manager adds to its pingbacks.
 */
public interface PingbackContext {
    /**
     * The global parameters, each getter asked for its value now.
     */
    Map<String, String> getGlobalParameters();
}
