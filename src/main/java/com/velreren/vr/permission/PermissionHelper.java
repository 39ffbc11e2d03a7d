/*
 * Reads the request_on_start property from the permissions.properties asset and has QYPermission
 * request that list for the given activity, with no callback.
 */
package com.velreren.vr.permission;

import android.app.Activity;

import java.io.InputStream;
import java.util.Properties;

public class PermissionHelper {

    private String permissions;

    public void requestPermissions(Activity activity) {
        try {
            // Cached after a successful load; if the property is absent the asset is read again
            // next time. Failures such as a missing asset are printed and skipped.
            if (permissions == null) {
                try (InputStream is = activity.getAssets().open("permissions.properties")) {
                    Properties properties = new Properties();
                    properties.load(is);
                    permissions = properties.getProperty("request_on_start");
                }
            }
            if (permissions != null && !permissions.trim().isEmpty()) {
                QYPermission.requestPermissions(activity, permissions, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
