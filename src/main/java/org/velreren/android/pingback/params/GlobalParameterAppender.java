/*
 * Copies the global parameters held by PingbackManager's parameter delegate into a pingback's
 * parameter map, changing that map in place.
 */
package org.velreren.android.pingback.params;

import java.util.Map;

import org.velreren.android.pingback.PingbackManager;

/**
 * Adds the default manager's global parameters to a pingback's, leaving those it has set.
 */
public class GlobalParameterAppender {
    private static final GlobalParameterAppender sInstance = new GlobalParameterAppender();

    GlobalParameterAppender() {
    }

    public static GlobalParameterAppender getInstance() {
        return sInstance;
    }

    public void appendParameters(Map<String, String> params) {
        for (Map.Entry<String, String> entry : PingbackManager.getParameterDelegate().getGlobalParameters().entrySet()) {
            // Keys the pingback already has win. For example, a pingback with p1=a and a global
            // p1=b keeps a.
            if (!params.containsKey(entry.getKey())) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
