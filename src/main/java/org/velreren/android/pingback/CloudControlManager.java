package org.velreren.android.pingback;

import org.json.JSONObject;

/**
 * The pingback configuration handed to PingbackManager.updateCloudConfigurations.
 */
final class CloudControlManager {
    private static volatile String sPreferStorage = "";

    /**
     * Keeps the configuration's "prefer_storage" ("path-t" entries, comma separated). A null
     * configuration would come from a configuration server, which this program does not name.
     */
    static void update(JSONObject configuration) {
        if (configuration != null) {
            sPreferStorage = configuration.optString("prefer_storage");
        }
    }

    /**
     * The "path-t" entries whose pingbacks are stored before they are sent, comma separated.
     */
    static String getPreferStorage() {
        return sPreferStorage;
    }
}
