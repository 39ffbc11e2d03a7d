package com.velreren.baselib.privacy.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velreren.baselib.privacy.PrivacyApi;
import com.velreren.baselib.privacy.R;
import com.velreren.baselib.privacy.permission.PrivacyPermission.FormatPermission;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameter checks, permission groups, scene switches and default texts of PrivacyPermission, and
 * the dialog of its pages.
 */
class Helper {

    /**
     * Valid: a permission, business parameters naming a known business, and a scene that the
     * permission's group takes (a permission of no group takes every known scene).
     */
    static boolean checkSingleParamsInner(String sceneType, Map<String, String> bizParams, String permission) {
        if (TextUtils.isEmpty(permission) || bizParams == null
                || !BizName.BIZ_NAME_LIST.contains(bizParams.get(PrivacyPermission.BIZ_NAME))) {
            return false;
        }
        switch (getFormatPermission(permission)) {
            case FormatPermission.CAMERA:
                return SceneType.isCameraSceneType(sceneType);
            case FormatPermission.LOCATION:
                return SceneType.isLocationSceneType(sceneType);
            case FormatPermission.CONTACTS:
                return SceneType.isContactsSceneType(sceneType);
            case FormatPermission.RECORD_AUDIO:
                return SceneType.isRecordAudioSceneType(sceneType);
            case FormatPermission.STORAGE:
                return SceneType.isStorageSceneType(sceneType);
            case FormatPermission.CALENDAR:
                return SceneType.isCalendarSceneType(sceneType);
            default:
                return SceneType.SCENE_TYPE_LIST.contains(sceneType);
        }
    }

    static boolean checkMultiParamsInner(String sceneType, Map<String, String> bizParams, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            if (!checkSingleParamsInner(sceneType, bizParams, permission)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the user has turned the scene on for the permission's group; a permission of no group has no switch. */
    static boolean isSceneGrantInner(Context context, String permission, String sceneType) {
        String formatPermission = getFormatPermission(permission);
        return formatPermission.isEmpty() || "true".equals(PrivacyApi.getSceneState(context, formatPermission, sceneType));
    }

    /** The group (a FormatPermission) of a system permission; "" for a permission of no group. */
    static String getFormatPermission(String permission) {
        switch (permission == null ? "" : permission) {
            case Manifest.permission.CAMERA:
                return FormatPermission.CAMERA;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                return FormatPermission.LOCATION;
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
                return FormatPermission.CONTACTS;
            case Manifest.permission.RECORD_AUDIO:
                return FormatPermission.RECORD_AUDIO;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_MEDIA_IMAGES:
            case Manifest.permission.READ_MEDIA_VIDEO:
            case Manifest.permission.READ_MEDIA_AUDIO:
            case Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED:
                return FormatPermission.STORAGE;
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return FormatPermission.CALENDAR;
            default:
                return "";
        }
    }

    static String getDefaultSceneTitle(Context context, String permission, String sceneType) {
        return PrivacyPermission.getSystemPermissionTitle(sceneType, null, context, permission);
    }

    static String getDefaultSceneContent(Context context, String permission, String sceneType) {
        return PrivacyPermission.getSystemPermissionContent(sceneType, null, context, permission);
    }

    static String getDefaultSystemDialogTimeLimitTitle(Context context, String permission, String sceneType) {
        return PrivacyPermission.getSystemPermissionTitle(sceneType, null, context, permission);
    }

    static String getDefaultSystemDialogTimeLimitContent(Context context, String permission, String sceneType) {
        return context.getString(R.string.system_permission_time_limit_content);
    }

    /** Opens the app's page of the system settings, where the user turns its permissions on. */
    static void openSettingPage(Activity activity, String[] permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /** The business parameters a page of this library was started with. */
    static Map<String, String> bizParams(Intent page) {
        Map<String, String> bizParams = new HashMap<>();
        bizParams.put(PrivacyPermission.BIZ_NAME, page.getStringExtra(PrivacyPermission.BIZ_NAME));
        bizParams.put(PrivacyPermission.MODULE_NAME, page.getStringExtra(PrivacyPermission.MODULE_NAME));
        return bizParams;
    }

    /** Shows a title, a content and the buttons given (a null listener hides its button) on a page of this library. */
    static void showDialog(Activity page, String title, String content, int positiveText,
                           View.OnClickListener positive, View.OnClickListener negative) {
        ((TextView) page.findViewById(R.id.scene_permission_title)).setText(title);
        ((TextView) page.findViewById(R.id.scene_permission_content)).setText(content);
        Button allow = page.findViewById(R.id.scene_permission_allow);
        allow.setText(positiveText);
        allow.setOnClickListener(positive);
        allow.setVisibility(positive == null ? View.GONE : View.VISIBLE);
        Button deny = page.findViewById(R.id.scene_permission_deny);
        deny.setOnClickListener(negative);
        deny.setVisibility(negative == null ? View.GONE : View.VISIBLE);
    }
}
