/*
 * Relays the result broadcast of ScenePermissionActivity to each waiting
 * RequestScenePermissionResult, with one lazily created instance that registers the receiver once.
 */
package com.velreren.baselib.privacy.permission;

import android.content.Context;
import android.content.Intent;

/** Hands the answer of ScenePermissionActivity to the callers of requestScenePermission. */
final class ScenePermissionListenerManager extends BroadcastListenerManager<PrivacyPermission.RequestScenePermissionResult> {

    static final String ACTION_SCENE_PERMISSION_RESULT = "qiyi.receiver.scene.permission.listener";
    static final String KEY_IS_GRANTED = "key_is_granted";
    static final String KEY_MESSAGE = "key_message";
    private static ScenePermissionListenerManager sInstance;

    /**
     * Synchronized so that two first calls cannot each create an instance and register a second
     * receiver.
     */
    static synchronized ScenePermissionListenerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScenePermissionListenerManager(context);
        }
        return sInstance;
    }

    private ScenePermissionListenerManager(Context context) {
        super(context, ACTION_SCENE_PERMISSION_RESULT);
    }

    @Override
    boolean answer(PrivacyPermission.RequestScenePermissionResult listener, Intent result) {
        // A result without KEY_IS_GRANTED counts as not granted, and returning true drops the
        // listener after this one call.
        listener.onScenePermissionResult(result.getBooleanExtra(KEY_IS_GRANTED, false), result.getStringExtra(KEY_MESSAGE));
        return true;
    }
}
