package org.velreren.android.pingback;

import org.json.JSONObject;
import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.params.StringParamGetter;

/**
 * A pingback manager of one biz key; PingbackManager hands its static calls to the default one.
 */
public interface IPingbackManager {
    void start();

    void stop();

    PingbackContext getPingbackContext();

    ParameterDelegate getParameterDelegate();

    void addGlobalParameter(String name, String value);

    void addGlobalParameter(String name, StringParamGetter getter);

    void removeGlobalParameter(String name);

    /**
     * @param response the configuration, or null to have it fetched
     */
    void updateCloudConfigurations(JSONObject response);
}
