package com.velreren.baselib.privacy.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velreren.baselib.privacy.util.Utils;

/**
 * The time limit on asking the system for a permission: one that the app lacks is asked for at
 * most once in 48 hours, so a user who turned it down is not asked again and again.
 */
class PermissionPolicy {

    private static final long TIME_LIMIT = 48 * 60 * 60 * 1000L;
    private static final PermissionPolicy sInstance = new PermissionPolicy();

    static PermissionPolicy getInstance() {
        return sInstance;
    }

    /** Whether the permission may be asked for now; if so, now counts as its last request. */
    boolean canRequestPermission(Activity activity, String permission) {
        if (Utils.hasSelfPermission(activity, permission)) {
            return true;
        }
        SharedPreferences requests = activity.getSharedPreferences("privacy_permission_requests", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (now - requests.getLong(permission, 0) < TIME_LIMIT) {
            return false;
        }
        requests.edit().putLong(permission, now).apply();
        return true;
    }
}
