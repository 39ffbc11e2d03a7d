/*
 * Turns the broadcast that PrivacyPermissionActivity sends into a call on each waiting
 * PermissionCallback. One lazily created instance registers the receiver once, through the
 * application context. Each registered callback gets the next result and is then dropped, because
 * answer always returns true.
 */
package com.velreren.baselib.privacy.permission;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

/** Hands the answer of PrivacyPermissionActivity to the callers of requestPrivacyPermission. */
final class PrivacyPermissionListenerManager extends BroadcastListenerManager<RequestConfig.PermissionCallback> {

    /**
     * Must match the action the activity sends, and the activity sets its own package on the
     * intent, so only this app receives it.
     */
    static final String ACTION_PRIVACY_PERMISSION_RESULT = "qiyi.receiver.privacy.permission.listener";
    static final String KEY_GRANTED = "key_granted_permissions";
    static final String KEY_DENIED = "key_denied_permissions";
    static final String KEY_MESSAGE = "key_message";
    private static PrivacyPermissionListenerManager sInstance;

    static synchronized PrivacyPermissionListenerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrivacyPermissionListenerManager(context);
        }
        return sInstance;
    }

    private PrivacyPermissionListenerManager(Context context) {
        super(context, ACTION_PRIVACY_PERMISSION_RESULT);
    }

    @Override
    boolean answer(RequestConfig.PermissionCallback listener, Intent result) {
        String[] denied = result.getStringArrayExtra(KEY_DENIED);
        String message = result.getStringExtra(KEY_MESSAGE);
        // A missing or empty denied list means no permission was denied. Any denial reports only
        // the denied ones, so a callback gets exactly one of its two calls per result.
        if (denied == null || denied.length == 0) {
            listener.onGrantPermissions(Arrays.asList(result.getStringArrayExtra(KEY_GRANTED)), message);
        } else {
            listener.onDeniedPermissions(Arrays.asList(denied), message);
        }
        return true;
    }
}
