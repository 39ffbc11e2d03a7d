/*
 * Wraps Android runtime permission checks and requests with a second, per-scene switch, so a
 * permission counts as granted only when both the system grant and the switch for the given scene
 * type hold. The check methods share one shape: validate the scene type, bizParams and permission
 * through Helper, ask the platform, and consult Helper.isSceneGrantInner only when the new grant
 * mode is on. Methods that need UI build an Intent limited to this app's own package, register the
 * caller's callback with a listener-manager singleton, and then start an activity that reports
 * back through that manager. The location getters check the system permission, the scene switch
 * and the app's background state before delegating to SystemLocation.
 */
package com.velreren.baselib.privacy.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.velreren.baselib.privacy.PrivacyApi;
import com.velreren.baselib.privacy.R;
import com.velreren.baselib.privacy.util.Utils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Privacy Permission：隐私权限相关的具体代理API类
 *
 *   setSupportNewGrantMode：单独设置是否支持新的权限机制
 *
 * */
@SuppressWarnings("unused")
public class PrivacyPermission {
    public static final String TAG = "PrivacyPermission";

    /**
     * Short group names. Helper.getFormatPermission maps a full permission string to one of these,
     * and getSystemPermissionTitle/Content branch on them. getSystemScenePermissionGrantData uses
     * them both as the group argument to PrivacyApi.getSceneState and as key prefixes.
     */
    public static class FormatPermission {
        public final static String CAMERA = "CAMERA";
        public final static String LOCATION = "LOCATION";
        public final static String CONTACTS = "CONTACTS";
        public final static String RECORD_AUDIO = "RECORD_AUDIO";
        public final static String STORAGE = "STORAGE";
        public final static String CALENDAR = "CALENDAR";
    }

    /**
     * Results of the check* family. 101 needs the system grant and also either the scene switch or
     * the old grant mode, 103 means the system grant holds but the switch is off, and 102 covers
     * any platform result other than PERMISSION_GRANTED.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static class CheckState {
        public static final int CHECK_PERMISSION_GRANTED = 101; // 系统权限授权成功，且场景开关已开启
        public static final int CHECK_PERMISSION_DENIED = 102; // 检查系统权限失败
        public static final int CHECK_PERMISSION_SCENE_REJECT = 103; // 场景开关未开启
        public static final int CHECK_PERMISSION_PARAM_ERROR = 104; // 非法参数
        /**
         * SOURCE retention keeps this annotation out of the bytecode, so it only lets lint flag
         * int values outside the listed constants.
         */
        @IntDef({CHECK_PERMISSION_GRANTED, CHECK_PERMISSION_DENIED, CHECK_PERMISSION_SCENE_REJECT, CHECK_PERMISSION_PARAM_ERROR})
        @Retention(RetentionPolicy.SOURCE)
        public @interface PrivacyPermissionCheckState {
        }
    }

    /**
     * Returned by requestPermissions and requestPermissionsForCompat. 201 means the system request
     * was started, not that it was granted, and 202 means PermissionPolicy refused at least one
     * permission in the array.
     */
    public static class RequestState {
        public static final int REQUEST_PERMISSION_EXECUTE = 201; // 触发了权限申请
        public static final int REQUEST_PERMISSION_TIME_LIMIT = 202; // 权限申请时间流控
        public static final int REQUEST_PERMISSION_PARAM_ERROR = 203; // 非法参数
        @IntDef({REQUEST_PERMISSION_EXECUTE, REQUEST_PERMISSION_TIME_LIMIT, REQUEST_PERMISSION_PARAM_ERROR})
        @Retention(RetentionPolicy.SOURCE)
        public @interface PrivacyPermissionRequestState {
        }
    }

    /**
     * Read from LocationConfig.getLocationPolicy and passed unchanged to SystemLocation by
     * requestLocation and requestQYLocation. This class never branches on these values itself.
     */
    public static class LocationPolicy {
        public static final int LOCATION_POLICY_ONLY_CACHE = 1; // 仅从缓存中获取位置信息
        public static final int LOCATION_POLICY_ONLY_CALL_SYSTEM = 2; // 强制调用系统API获取位置信息（慎重使用）
        public static final int LOCATION_POLICY_FIRST_CACHE_THEN_SYSTEM = 3; // 优先尝试从缓存中获取位置信息，如果缓存中没有或者失效，则调用系统API实时获取
        @IntDef({LOCATION_POLICY_ONLY_CACHE, LOCATION_POLICY_ONLY_CALL_SYSTEM, LOCATION_POLICY_FIRST_CACHE_THEN_SYSTEM})
        @Retention(RetentionPolicy.SOURCE)
        public @interface PrivacyLocationPolicy {
        }
    }

    /**
     * Returned only by getSceneGrantState. 303 wins over the switch state, so a missing system
     * grant is reported even when the scene switch is on.
     */
    public static class SceneState {
        public static final int SCENE_STATE_GRANT = 301;
        public static final int SCENE_STATE_DENIED = 302;
        public static final int SCENE_STATE_SYSTEM_PERMISSION_DENIED = 303;
        public static final int SCENE_STATE_PARAM_ERROR = 304;
        @IntDef({SCENE_STATE_GRANT, SCENE_STATE_DENIED, SCENE_STATE_SYSTEM_PERMISSION_DENIED, SCENE_STATE_PARAM_ERROR})
        @Retention(RetentionPolicy.SOURCE)
        public @interface SceneGrantState {
        }
    }

    /**
     * These serve both as keys read from bizParams and as the Intent extra names, so the launched
     * activities read the same keys the caller filled in.
     */
    public final static String BIZ_NAME = "biz_name";
    public final static String MODULE_NAME = "module_name";

    /**
     * A null value means not decided yet, and the first isSupportNewGrantMode call fills it from
     * the package name. Volatile makes a value written on one thread visible to readers on others.
     */
    private volatile static Boolean sSupportNewGrantMode;
    /**
     * A non-null value overrides the package-name rule until it is set again. Null clears the
     * cache, so the next isSupportNewGrantMode call recomputes from the package name.
     */
    public static void setSupportNewGrantMode(Boolean b) {
        sSupportNewGrantMode = b;
    }
    /**
     * Returns the cached flag when one is set. Otherwise it derives true for exactly two
     * hard-coded package names and false for any other, stores the result, and returns it.
     */
    public static boolean isSupportNewGrantMode(Context app) {
        if (sSupportNewGrantMode != null) {
            return sSupportNewGrantMode;
        }
        // Reached only while the flag is unset, so a null context throws here only on that first
        // call. Once the flag is cached, context is not touched.
        String packageName = app.getPackageName();
        if ("com.velreren.video".equals(packageName) || "com.velreren.video.pad".equals(packageName)) {
            sSupportNewGrantMode = true;
        } else {
            sSupportNewGrantMode = false;
        }
        return sSupportNewGrantMode;
    }



    // ===================================
    /**
     * 获取指定场景的开关状态
     */
    public static @SceneState.SceneGrantState int getSceneGrantState(@NonNull String sceneType, @NonNull Map<String, String> bizParams, Context context, String permission) {
        // The checks run in a fixed order: invalid parameters give 304, a missing system grant
        // gives 303, the old grant mode gives 301, and otherwise the scene switch decides between
        // 301 and 302. For example, with CAMERA granted, the new mode on and the switch off, the
        // result is 302.
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, permission)) {
            return SceneState.SCENE_STATE_PARAM_ERROR;
        }
        // The system permission is checked before the scene switch, so the switch is never
        // consulted for a permission the system has denied.
        if (!Utils.hasSelfPermission(context, permission)) {
            return SceneState.SCENE_STATE_SYSTEM_PERMISSION_DENIED;
        } else {
            // 如果不支持新的权限机制，直接返回已授权
            if (!isSupportNewGrantMode(context)) {
                return SceneState.SCENE_STATE_GRANT;
            }
            if (Helper.isSceneGrantInner(context, permission, sceneType)) {
                return SceneState.SCENE_STATE_GRANT;
            } else {
                return SceneState.SCENE_STATE_DENIED;
            }
        }
    }

    // ===================================
    /**
     * 申请场景开关授权，未授权时唤起场景授权页面
     */
    public static void requestScenePermission(@NonNull String sceneType, @NonNull Map<String, String> bizParams, Context context, String permission, String title, String content, RequestScenePermissionResult callback) {
        // On invalid parameters this returns without calling the callback, so the caller gets no
        // result at all in that case.
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, permission)) {
            return;
        }
        // Only the scene switch and the grant mode are consulted here; the system permission is
        // not. Because of the short-circuit, isSupportNewGrantMode runs only when the switch is
        // off, and in both positive cases the callback gets true at once and no activity starts.
        if (Helper.isSceneGrantInner(context, permission, sceneType) || !isSupportNewGrantMode(context)) {
            if (callback != null) {
                callback.onScenePermissionResult(true, "scene has granted");
            }
            return;
        }
        // setPackage limits the implicit action to this app, and NEW_TASK is required because the
        // context passed in may be an application context rather than an Activity.
        Intent intent = new Intent("org.velreren.android.video.activitys.ScenePermissionActivity");
        intent.setPackage(context.getPackageName());
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null or empty title or content falls back to Helper's default text for this permission
        // and scene pair.
        intent.putExtra("title", TextUtils.isEmpty(title) ? Helper.getDefaultSceneTitle(context, permission, sceneType) : title);
        intent.putExtra("content", TextUtils.isEmpty(content) ? Helper.getDefaultSceneContent(context, permission, sceneType) : content);
        intent.putExtra("scene_type", sceneType);
        intent.putExtra("permission", permission);
        // bizParams.get yields null for a missing key, so the extra is then null rather than
        // absent.
        intent.putExtra(BIZ_NAME, bizParams.get(BIZ_NAME));
        intent.putExtra(MODULE_NAME, bizParams.get(MODULE_NAME));
        // The callback is registered before startActivity so that the listener is already in the
        // manager when the activity reports. A null callback is passed through as is.
        ScenePermissionListenerManager.getInstance(context).registerListener(callback);
        context.startActivity(intent);
    }

    /**
     * 二次授权弹窗回调
     */
    public interface RequestScenePermissionResult {
        void onScenePermissionResult(boolean isGranted, String msg);
    }


    // ===================================
    /**
     * 执行弹窗申请系统权限
     */
    public static void requestPrivacyPermission(RequestConfig config) {
        // Unlike the check methods, which return error codes, this request path throws
        // RuntimeException for a null context, a null or empty permission array, or parameters
        // that Helper rejects.
        Context context = config.getContext();
        if (context == null) {
            throw new RuntimeException("context is NULL");
        }
        String[] permissions = config.getPermissions();
        if (permissions == null || permissions.length == 0) {
            throw new RuntimeException("permissions is NULL");
        }
        String sceneType = config.getSceneType();
        Map<String, String> bizParams = config.getBizParams();
        if (!Helper.checkMultiParamsInner(sceneType, bizParams, permissions)) {
            throw new RuntimeException("sceneType or bizParams invalid:" + sceneType + "|" + bizParams + "|" + Arrays.asList(permissions));
        }

        RequestConfig.PermissionCallback permissionCallback = config.getPermissionCallback();
        // Starts at true and ANDs in each permission. Once one is denied, the && short-circuits,
        // so later permissions are not queried; for example, with [CAMERA, RECORD_AUDIO] and
        // CAMERA denied, RECORD_AUDIO is never checked.
        boolean isAllSystemGranted = true;
        for (String permission : permissions) {
            isAllSystemGranted = isAllSystemGranted && (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        }

        // 如果不支持新的权限机制，直接以系统权限结果为准，如果已授权，直接返回授权成功
        if (isAllSystemGranted && (Helper.isSceneGrantInner(context, permissions[0], sceneType) || !isSupportNewGrantMode(context))) {
            if (permissionCallback != null) {
                permissionCallback.onGrantPermissions(Arrays.asList(permissions), "permissions has granted");
            }
            return;
        }

        // 获取弹窗UI配置
        String sceneDlgTitle = config.getSceneDialogTitle();
        String sceneDlgContent = config.getSceneDialogContent();
        String systemDlgTitle = config.getSystemDialogTitle();
        String systemDlgContent = config.getSystemDialogContent();
        int systemDialogStype = config.getSystemDialogStype();
        String systemDialogTimeLimitTitle = config.getSystemDialogTimeLimitTitle();
        String systemDialogTimeLimitContent = config.getSystemDialogTimeLimitContent();
        boolean isAllowTimeLimitGuide = config.isAllowTimeLimitGuide();

        Intent intent = new Intent("org.velreren.android.video.activitys.PrivacyPermissionActivity");
        intent.setPackage(config.getContext().getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("scene_dialog_title", TextUtils.isEmpty(sceneDlgTitle) ? Helper.getDefaultSceneTitle(context, permissions[0], sceneType) : sceneDlgTitle);
        intent.putExtra("scene_dialog_content", TextUtils.isEmpty(sceneDlgContent) ? Helper.getDefaultSceneContent(context, permissions[0], sceneType) : sceneDlgContent);
        // The default system-dialog title and content come from the public getters below. They can
        // be an empty string for a permission outside the known groups, and that empty string is
        // sent as is.
        intent.putExtra("system_dialog_title", TextUtils.isEmpty(systemDlgTitle) ? getSystemPermissionTitle(sceneType, bizParams, context, permissions[0]) : systemDlgTitle);
        intent.putExtra("system_dialog_content", TextUtils.isEmpty(systemDlgContent) ? getSystemPermissionContent(sceneType, bizParams, context, permissions[0]) : systemDlgContent);
        intent.putExtra("system_dialog_time_limit_title", TextUtils.isEmpty(systemDialogTimeLimitTitle) ? Helper.getDefaultSystemDialogTimeLimitTitle(context, permissions[0], sceneType) : systemDialogTimeLimitTitle);
        intent.putExtra("system_dialog_time_limit_content", TextUtils.isEmpty(systemDialogTimeLimitContent) ? Helper.getDefaultSystemDialogTimeLimitContent(context, permissions[0], sceneType) : systemDialogTimeLimitContent);
        // The boolean is forwarded unchanged; this class never reads it.
        intent.putExtra("allow_time_limit_guide", isAllowTimeLimitGuide);
        intent.putExtra("scene_type", sceneType);
        // The whole array is sent, although the default texts above were chosen from its first
        // element only.
        intent.putExtra("permissions", permissions);
        intent.putExtra(BIZ_NAME, bizParams.get(BIZ_NAME));
        intent.putExtra(MODULE_NAME, bizParams.get(MODULE_NAME));
        intent.putExtra("style", systemDialogStype);

        // The callback is registered before the activity starts, in the same order as in
        // requestScenePermission. A null callback is passed on unchanged.
        PrivacyPermissionListenerManager.getInstance(context).registerListener(permissionCallback);
        context.startActivity(intent);
    }


    // =====================================
    // 以下是系统权限检查 API 的兼容方法，在系统权限的基础上结合场景开关判断
    public static int checkPermission(String sceneType, Map<String, String> bizParams, Context context, String permission, int pid, int uid) {
        // Checks an arbitrary pid/uid through Context.checkPermission. The scene switch matters
        // only when the platform reports PERMISSION_GRANTED and the new grant mode is on. For
        // example, if the switch is off, the result is 103 instead of 101.
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, permission)) {
            return CheckState.CHECK_PERMISSION_PARAM_ERROR;
        }
        // isAccessMediaGranted and isAccessMediaPartial call this with the current process's own
        // pid and uid.
        int result = context.checkPermission(permission, pid, uid);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // 如果不支持新的权限机制，直接以系统权限结果为准
            if (!isSupportNewGrantMode(context)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            }
            if (Helper.isSceneGrantInner(context, permission, sceneType)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            } else {
                return CheckState.CHECK_PERMISSION_SCENE_REJECT;
            }
        } else {
            return CheckState.CHECK_PERMISSION_DENIED;
        }
    }

    /**
     * 判断调用方进程是否已授权指定权限，并结合场景开关
     **/
    public static int checkCallingPermission(String sceneType, Map<String, String> bizParams, Context context, String permission) {
        // Same mapping as checkPermission, but the platform call answers for the process whose
        // binder call is being handled. Outside such a call it reports denied, which becomes 102.
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, permission)) {
            return CheckState.CHECK_PERMISSION_PARAM_ERROR;
        }
        int result = context.checkCallingPermission(permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // 如果不支持新的权限机制，直接以系统权限结果为准
            if (!isSupportNewGrantMode(context)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            }
            if (Helper.isSceneGrantInner(context, permission, sceneType)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            } else {
                return CheckState.CHECK_PERMISSION_SCENE_REJECT;
            }
        } else {
            return CheckState.CHECK_PERMISSION_DENIED;
        }
    }

    /**
     * Determine whether <em>you</em> have been granted a particular permission,
     * taking the scene switch into account.
     *
     * @param permission The name of the permission being checked,
     *                   such as {@link Manifest.permission#CAMERA}.
     */
    public static int checkSelfPermission(String sceneType, Map<String, String> bizParams, Context context, String permission) {
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, permission)) {
            return CheckState.CHECK_PERMISSION_PARAM_ERROR;
        }
        // Checks this app's own grant through ActivityCompat. The scene switch and grant-mode
        // handling afterwards is identical to checkPermission.
        int result = ActivityCompat.checkSelfPermission(context, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // 如果不支持新的权限机制，直接以系统权限结果为准
            if (!isSupportNewGrantMode(context)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            }
            if (Helper.isSceneGrantInner(context, permission, sceneType)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            } else {
                return CheckState.CHECK_PERMISSION_SCENE_REJECT;
            }
        } else {
            return CheckState.CHECK_PERMISSION_DENIED;
        }
    }

    /**
     * Determine whether the calling process or <em>you</em> have been granted a particular permission,
     * taking the scene switch into account.
     */
    public static int checkCallingOrSelfPermission(String sceneType, Map<String, String> bizParams, Context context, String permission) {
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, permission)) {
            return CheckState.CHECK_PERMISSION_PARAM_ERROR;
        }
        // Grants to either the calling process or this app count, per the platform method. The
        // result mapping is the same as in checkPermission.
        int result = context.checkCallingOrSelfPermission(permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // 如果不支持新的权限机制，直接以系统权限结果为准
            if (!isSupportNewGrantMode(context)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            }
            if (Helper.isSceneGrantInner(context, permission, sceneType)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            } else {
                return CheckState.CHECK_PERMISSION_SCENE_REJECT;
            }
        } else {
            return CheckState.CHECK_PERMISSION_DENIED;
        }
    }



    /**
     *  基于 {@link androidx.core.content.PermissionChecker} 的检查方法
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int checkPermissionForChecker(String sceneType, Map<String, String> bizParams, Context context, String permission, int pid, int uid, String packageName) {
        // PermissionChecker also takes app-op state into account. Any result other than
        // PERMISSION_GRANTED, including its app-op denial, maps to 102.
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, permission)) {
            return CheckState.CHECK_PERMISSION_PARAM_ERROR;
        }
        int result = PermissionChecker.checkPermission(context, permission, pid, uid, packageName);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // 如果不支持新的权限机制，直接以系统权限结果为准
            if (!isSupportNewGrantMode(context)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            }
            if (Helper.isSceneGrantInner(context, permission, sceneType)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            } else {
                return CheckState.CHECK_PERMISSION_SCENE_REJECT;
            }
        } else {
            return CheckState.CHECK_PERMISSION_DENIED;
        }
    }

    /**
     * Same app-op-aware mapping as checkPermissionForChecker, applied to the current binder caller
     * identified with packageName.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int checkCallingPermissionForChecker(String sceneType, Map<String, String> bizParams, Context context, String permission, String packageName) {
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, permission)) {
            return CheckState.CHECK_PERMISSION_PARAM_ERROR;
        }
        int result = PermissionChecker.checkCallingPermission(context, permission, packageName);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // 如果不支持新的权限机制，直接以系统权限结果为准
            if (!isSupportNewGrantMode(context)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            }
            if (Helper.isSceneGrantInner(context, permission, sceneType)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            } else {
                return CheckState.CHECK_PERMISSION_SCENE_REJECT;
            }
        } else {
            return CheckState.CHECK_PERMISSION_DENIED;
        }
    }

    /**
     * App-op-aware check of this app's own grant; the scene handling matches the other checks.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int checkSelfPermissionForChecker(String sceneType, Map<String, String> bizParams, Context context, String permission) {
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, permission)) {
            return CheckState.CHECK_PERMISSION_PARAM_ERROR;
        }
        int result = PermissionChecker.checkSelfPermission(context, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // 如果不支持新的权限机制，直接以系统权限结果为准
            if (!isSupportNewGrantMode(context)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            }
            if (Helper.isSceneGrantInner(context, permission, sceneType)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            } else {
                return CheckState.CHECK_PERMISSION_SCENE_REJECT;
            }
        } else {
            return CheckState.CHECK_PERMISSION_DENIED;
        }
    }


    /**
     * App-op-aware check where either the binder caller or this app holding the permission counts
     * as granted.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int checkCallingOrSelfPermissionForChecker(String sceneType, Map<String, String> bizParams, Context context, String permission) {
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, permission)) {
            return CheckState.CHECK_PERMISSION_PARAM_ERROR;
        }
        int result = PermissionChecker.checkCallingOrSelfPermission(context, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // 如果不支持新的权限机制，直接以系统权限结果为准
            if (!isSupportNewGrantMode(context)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            }
            if (Helper.isSceneGrantInner(context, permission, sceneType)) {
                return CheckState.CHECK_PERMISSION_GRANTED;
            } else {
                return CheckState.CHECK_PERMISSION_SCENE_REJECT;
            }
        } else {
            return CheckState.CHECK_PERMISSION_DENIED;
        }
    }



    // =====================================
    // 以下是直接申请系统权限的兼容方法，受权限申请策略流控
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int requestPermissions(String sceneType, Map<String, String> bizParams, Activity activity, String[] permissions, int requestCode) {
        // Each permission must pass PermissionPolicy.canRequestPermission; the AND short-circuits,
        // so once one fails the rest are not asked. Only if all pass is the request made, and its
        // outcome then arrives through the activity's own onRequestPermissionsResult for
        // requestCode, not through this return value.
        if (!Helper.checkMultiParamsInner(sceneType, bizParams, permissions)) {
            return RequestState.REQUEST_PERMISSION_PARAM_ERROR;
        }
        boolean isAllAllowRequestPermission = true;
        for (String permission : permissions) {
            isAllAllowRequestPermission = isAllAllowRequestPermission && PermissionPolicy.getInstance().canRequestPermission(activity, permission);
        }
        if (isAllAllowRequestPermission) {
            // This is the framework Activity method, which exists from API 23. The compat variant
            // below routes through ActivityCompat instead.
            activity.requestPermissions(permissions, requestCode);
            return RequestState.REQUEST_PERMISSION_EXECUTE;
        } else {
            return RequestState.REQUEST_PERMISSION_TIME_LIMIT;
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int requestPermissionsForCompat(String sceneType, Map<String, String> bizParams, Activity activity, String[] permissions, int requestCode) {
        if (!Helper.checkMultiParamsInner(sceneType, bizParams, permissions)) {
            return RequestState.REQUEST_PERMISSION_PARAM_ERROR;
        }
        boolean isAllAllowRequestPermission = true;
        for (String permission : permissions) {
            isAllAllowRequestPermission = isAllAllowRequestPermission && PermissionPolicy.getInstance().canRequestPermission(activity, permission);
        }
        if (isAllAllowRequestPermission) {
            // ActivityCompat handles the request on any API level. The policy gate and return
            // codes are the same as in requestPermissions.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return RequestState.REQUEST_PERMISSION_EXECUTE;
        } else {
            return RequestState.REQUEST_PERMISSION_TIME_LIMIT;
        }
    }



    // ====================================
    // 以下是系统权限弹窗的默认文案
    public static String getSystemPermissionTitle(String sceneType, Map<String, String> bizParams, Context context, String permission) {
        // Maps the permission's group to a string resource. An unrecognised group logs a message
        // and returns the initial empty string rather than null.
        String formatPermission = Helper.getFormatPermission(permission);
        String result = "";
        if (FormatPermission.CAMERA.equals(formatPermission)) {
            result = context.getResources().getString(R.string.system_permission_title_camera);
        } else if (FormatPermission.LOCATION.equals(formatPermission)) {
            result = context.getResources().getString(R.string.system_permission_title_location);
        } else if (FormatPermission.RECORD_AUDIO.equals(formatPermission)) {
            result = context.getResources().getString(R.string.system_permission_title_record_audio);
        } else if (FormatPermission.CONTACTS.equals(formatPermission)) {
            result = context.getResources().getString(R.string.system_permission_title_contacts);
        } else if (FormatPermission.STORAGE.equals(formatPermission)) {
            result = context.getResources().getString(R.string.system_permission_title_storage);
        } else if (FormatPermission.CALENDAR.equals(formatPermission)) {
            result = context.getResources().getString(R.string.system_permission_title_calendar);
        } else {
            DebugLog.i(TAG, new Object[]{"getSystemPermissionTitle is NULL:", permission});
        }
        return result;
    }

    public static String getSystemPermissionContent(String sceneType, Map<String, String> bizParams, Context context, String permission) {
        // Every group except LOCATION has one fixed text. For LOCATION, the scene type picks the
        // text: for example, "weather" gives scene_pop_location_weather, while "mini_app" or any
        // unlisted scene leaves the result empty.
        String formatPermission = Helper.getFormatPermission(permission);
        String result = "";
        if (FormatPermission.CAMERA.equals(formatPermission)) {
            result = context.getResources().getString(R.string.system_permission_content_camera);
        } else if (FormatPermission.LOCATION.equals(formatPermission)) {
            if ("recommend".equals(sceneType)) {
                result = context.getResources().getString(R.string.scene_pop_location_recommend);
            } else if ("cinema".equals(sceneType)) {
                result = context.getResources().getString(R.string.scene_pop_location_cinema);
            } else if ("weather".equals(sceneType)) {
                result = context.getResources().getString(R.string.scene_pop_location_weather);
            } else if ("create_center".equals(sceneType)) {
                result = context.getResources().getString(R.string.scene_pop_location_create_center);
            } else if ("mini_app".equals(sceneType)) {
                // 小程序场景无定制文案
            } else if ("wallet".equals(sceneType)) {
                result = context.getResources().getString(R.string.scene_pop_location_wallet);
            } else {
                result = "";
            }
        } else if (FormatPermission.RECORD_AUDIO.equals(formatPermission)) {
            result = context.getResources().getString(R.string.system_permission_content_record_audio);
        } else if (FormatPermission.CONTACTS.equals(formatPermission)) {
            result = context.getResources().getString(R.string.system_permission_content_contacts);
        } else if (FormatPermission.STORAGE.equals(formatPermission)) {
            result = context.getResources().getString(R.string.system_permission_content_storage);
        } else if (FormatPermission.CALENDAR.equals(formatPermission)) {
            result = context.getResources().getString(R.string.system_permission_content_calendar);
        } else {
            DebugLog.i(TAG, new Object[]{"getSystemPermissionContent is NULL:", permission});
        }
        return result;
    }



    // =====================================
    //                文件读写
    // =====================================
    /**
     * 文件读写申请
     * */
    public static void requestStorage(StorageConfig config) {
        // Throws on a null context, but unlike the other requests it does not validate parameters
        // through Helper. A null bizParams map is accepted, and its two extras become empty
        // strings.
        Context context = config.getContext();
        if (context == null) {
            throw new RuntimeException("context is NULL");
        }
        String sceneType = config.getSceneType();
        Map<String, String> bizParams = config.getBizParams();
        Intent intent = new Intent("org.velreren.android.video.activitys.SafStorageActivity");
        intent.setPackage(config.getContext().getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("scene_type", sceneType);
        intent.putExtra(BIZ_NAME, bizParams != null ? bizParams.get(BIZ_NAME) : "");
        intent.putExtra(MODULE_NAME, bizParams != null ? bizParams.get(MODULE_NAME) : "");
        intent.putExtra("mime_type", config.getMimeType());
        intent.putExtra("action", config.getAction());
        // Action 1 takes the read branch; any other value, including 0 or a negative number, takes
        // the write branch.
        if (1 == config.getAction()) {
            // 读文件
            StorageListenerManager.getInstance(context).registerReadListener(config.getStorageReadCallback());
        } else {
            // 写文件
            String title = config.getSavedFileTitle();
            String path = config.getSavedFilePath();
            // A write needs a non-empty title and path. The file must also exist and be longer
            // than zero bytes, so a zero-byte file throws as well. Both checks run before the
            // write listener is registered, so a throw leaves no listener behind.
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(title)) {
                throw new RuntimeException("saved file params is invalid:" + title + "|" + path);
            }
            File file = new File(path);
            if (!file.exists() || file.length() <= 0) {
                throw new RuntimeException("file is invalid: not exist or length <= 0");
            }
            intent.putExtra("saved_file_title", title);
            intent.putExtra("saved_file_path", path);
            StorageListenerManager.getInstance(context).registerWriteListener(config.getStorageWriteCallback());
        }
        // The activity starts only after the read or write listener matching the action has been
        // registered.
        context.startActivity(intent);
    }



    // =====================================
    //                通讯录
    // =====================================
    public static void requestContact(Context context, ContactCallback callback) {
        // Returns silently on a null context or callback. No system permission or scene switch is
        // checked here; the callback is registered first and the contacts activity is then
        // started.
        if (context == null || callback == null) {
            return;
        }
        ContactListenerManager.getInstance(context).registerListener(callback);

        // 不需要用系统权限控制开关
        Intent intent = new Intent("org.velreren.android.video.activitys.PrivacyContactsActivity");
        intent.setPackage(context.getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // =====================================
    //                  位置
    // =====================================
    /**
     * 已经弃用
     * */
    @Deprecated
    public static Location requestLocation(LocationConfig config) {
        // The gates run in order, each returning null and reporting a reason string through the
        // callback when one is set. Either fine or coarse location passes the system gate, then
        // the scene switch and background checks follow, and only then does SystemLocation apply
        // the configured policy and timeout.
        Context context = config.getContext();
        if (context == null) {
            throw new RuntimeException("context is NULL");
        }
        String sceneType = config.getSceneType();
        Map<String, String> bizParams = config.getBizParams();
        // Parameters are validated against ACCESS_FINE_LOCATION even though only the coarse grant
        // may be held. Failing validation throws instead of calling the callback.
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, Manifest.permission.ACCESS_FINE_LOCATION)) {
            throw new RuntimeException("sceneType or bizParams invalid:" + sceneType + "|" + bizParams + "|location");
        }

        LocationCallback locationCallback = config.getLocationCallback();
        // 系统权限
        boolean isGrantedSystemPermissionLocation = Utils.hasSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || Utils.hasSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!isGrantedSystemPermissionLocation) {
            if (locationCallback != null) {
                locationCallback.onResult(false, "NO Location Permission", null);
            }
            return null;
        }

        // 判断场景开关位置信息：如果不支持新的权限机制，直接以系统权限结果进行
        if (!Helper.isSceneGrantInner(context, Manifest.permission.ACCESS_FINE_LOCATION, sceneType) && isSupportNewGrantMode(context)) {
            if (locationCallback != null) {
                locationCallback.onResult(false, "NO Scene Permission", null);
            }
            return null;
        }

        // 当前App进程是否已处于后台
        Boolean isAppProcessInBackground = PrivacyApi.isAppProcessInBackground();
        // A null Boolean is treated as not in the background, so fetching continues when the state
        // is unknown.
        if (isAppProcessInBackground != null && isAppProcessInBackground) {
            if (locationCallback != null) {
                locationCallback.onResult(false, "App Process In Background", null);
            }
            return null;
        }

        // 校验都通过，开始获取地理位置
        int policy = config.getLocationPolicy();
        long expiredTime = config.getTimeout();
        return SystemLocation.getInstance().getLocationFromCacheOrSystemInner(context, policy, expiredTime, locationCallback);
    }

    /**
     * 获取地理位置
     */
    public static QYLocation requestQYLocation(LocationConfig config) {
        // Runs the same validation and gates as requestLocation. It reports through
        // QYLocationCallback and returns whatever getQYLocationFromCacheOrSystemInner yields, or
        // null when a gate rejects.
        Context context = config.getContext();
        if (context == null) {
            throw new RuntimeException("context is NULL");
        }
        String sceneType = config.getSceneType();
        Map<String, String> bizParams = config.getBizParams();
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, Manifest.permission.ACCESS_FINE_LOCATION)) {
            throw new RuntimeException("sceneType or bizParams invalid:" + sceneType + "|" + bizParams + "|location");
        }

        // Failures are reported through this callback only when the config supplies one; the
        // returned null is the only signal otherwise.
        QYLocationCallback locationCallback = config.getQYLocationCallback();
        // 系统权限
        boolean isGrantedSystemPermissionLocation = Utils.hasSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || Utils.hasSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!isGrantedSystemPermissionLocation) {
            if (locationCallback != null) {
                locationCallback.onResult(false, "NO Location Permission", null);
            }
            return null;
        }

        // 判断场景开关位置信息：如果不支持新的权限机制，直接以系统权限结果进行
        if (!Helper.isSceneGrantInner(context, Manifest.permission.ACCESS_FINE_LOCATION, sceneType) && isSupportNewGrantMode(context)) {
            if (locationCallback != null) {
                locationCallback.onResult(false, "NO Scene Permission", null);
            }
            return null;
        }

        // 当前App进程是否已处于后台
        Boolean isAppProcessInBackground = PrivacyApi.isAppProcessInBackground();
        if (isAppProcessInBackground != null && isAppProcessInBackground) {
            if (locationCallback != null) {
                locationCallback.onResult(false, "App Process In Background", null);
            }
            return null;
        }

        // 校验都通过，开始获取地理位置
        int policy = config.getLocationPolicy();
        long expiredTime = config.getTimeout();
        return SystemLocation.getInstance().getQYLocationFromCacheOrSystemInner(context, policy, expiredTime, locationCallback);
    }

    /**
     * 已经弃用
     */
    @Deprecated
    public static double[] getLocationOnlyCache(LocationConfig config) {
        // Runs the same validation and gates as requestLocation but reads only the cache. The
        // config's policy and timeout are not used on this path.
        Context context = config.getContext();
        if (context == null) {
            throw new RuntimeException("context is NULL");
        }
        String sceneType = config.getSceneType();
        Map<String, String> bizParams = config.getBizParams();
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, Manifest.permission.ACCESS_FINE_LOCATION)) {
            throw new RuntimeException("sceneType or bizParams invalid:" + sceneType + "|" + bizParams + "|location");
        }

        LocationCallback locationCallback = config.getLocationCallback();
        // 系统权限
        boolean isGrantedSystemPermissionLocation = Utils.hasSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || Utils.hasSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!isGrantedSystemPermissionLocation) {
            if (locationCallback != null) {
                locationCallback.onResult(false, "NO Location Permission", null);
            }
            return null;
        }

        // 判断场景开关位置信息：如果不支持新的权限机制，直接以系统权限结果进行
        if (!Helper.isSceneGrantInner(context, Manifest.permission.ACCESS_FINE_LOCATION, sceneType) && isSupportNewGrantMode(context)) {
            if (locationCallback != null) {
                locationCallback.onResult(false, "NO Scene Permission", null);
            }
            return null;
        }

        // 当前App进程是否已处于后台
        Boolean isAppProcessInBackground = PrivacyApi.isAppProcessInBackground();
        if (isAppProcessInBackground != null && isAppProcessInBackground) {
            if (locationCallback != null) {
                locationCallback.onResult(false, "App Process In Background", null);
            }
            return null;
        }

        // 校验都通过，开始获取地理位置
        return SystemLocation.getInstance().getLocationOnlyCache(context, locationCallback);
    }

    /**
     * 仅从缓存中获取地理位置
     */
    public static double[] getQYLocationOnlyCache(LocationConfig config) {
        // Runs the same gates as getLocationOnlyCache, but reports through QYLocationCallback and
        // reads through SystemLocation.getQYLocationOnlyCache.
        Context context = config.getContext();
        if (context == null) {
            throw new RuntimeException("context is NULL");
        }
        String sceneType = config.getSceneType();
        Map<String, String> bizParams = config.getBizParams();
        if (!Helper.checkSingleParamsInner(sceneType, bizParams, Manifest.permission.ACCESS_FINE_LOCATION)) {
            throw new RuntimeException("sceneType or bizParams invalid:" + sceneType + "|" + bizParams + "|location");
        }

        QYLocationCallback locationCallback = config.getQYLocationCallback();
        // 系统权限
        boolean isGrantedSystemPermissionLocation = Utils.hasSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || Utils.hasSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!isGrantedSystemPermissionLocation) {
            if (locationCallback != null) {
                locationCallback.onResult(false, "NO Location Permission", null);
            }
            return null;
        }

        // 判断场景开关位置信息：如果不支持新的权限机制，直接以系统权限结果进行
        if (!Helper.isSceneGrantInner(context, Manifest.permission.ACCESS_FINE_LOCATION, sceneType) && isSupportNewGrantMode(context)) {
            if (locationCallback != null) {
                locationCallback.onResult(false, "NO Scene Permission", null);
            }
            return null;
        }

        // 当前App进程是否已处于后台
        Boolean isAppProcessInBackground = PrivacyApi.isAppProcessInBackground();
        if (isAppProcessInBackground != null && isAppProcessInBackground) {
            if (locationCallback != null) {
                locationCallback.onResult(false, "App Process In Background", null);
            }
            return null;
        }

        // 校验都通过，开始获取地理位置
        return SystemLocation.getInstance().getQYLocationOnlyCache(context, locationCallback);
    }



    /**
     * 获取格式化后的权限
     * */
    public static String getFormatPermission(String permission) {
        // Public pass-through so that callers outside the package reach Helper's mapping.
        return Helper.getFormatPermission(permission);
    }

    /**
     * 打开多权限的设置页面
     * */
    public static void openSettingPage(Activity activity, String[] permissions) {
        // Delegates to Helper for the whole array; this class adds no checks here.
        Helper.openSettingPage(activity, permissions);
    }

    /**
     * 判断是否已授权媒体文件读取权限，根据不同的Android版本判断不同的权限
     * 内部授权类型：
     *         0 -- 无授权
     *         1 -- 图片或视频授权（SDK 33及以上）
     *         2 -- 部分媒体授权（SDK 34及以上）
     *         3 -- read_external 授权
     * @return 授权类型大于 0 时返回 true
     */
    public static boolean isAccessMediaGranted(@NonNull String sceneType, @NonNull Map<String, String> bizParams, Context context) {

        // The levels are tried in order, and every probe goes through checkPermission, so a system
        // grant with its scene switch off does not count when the new mode is on. For example, on
        // SDK 34 with only READ_MEDIA_VISUAL_USER_SELECTED granted, the first branch fails, access
        // becomes 2, and the method returns true.
        int access = 0;
        // 当 SDK >=33，分别申请到的任意一个图片或视频权限，标识媒体读取权限已授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ( checkPermission(sceneType, bizParams, context, Manifest.permission.READ_MEDIA_IMAGES, Process.myPid(), Process.myUid()) == PrivacyPermission.CheckState.CHECK_PERMISSION_GRANTED ||
                        checkPermission(sceneType, bizParams, context, Manifest.permission.READ_MEDIA_VIDEO,Process.myPid(), Process.myUid()) == PrivacyPermission.CheckState.CHECK_PERMISSION_GRANTED)) {
            // 已获取图片或视频权限
            access = 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                checkPermission(sceneType, bizParams, context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,Process.myPid(), Process.myUid()) == PrivacyPermission.CheckState.CHECK_PERMISSION_GRANTED) {
            // 已获取读取部分媒体文件：仅34支持
            access = 2;
        } else if (checkPermission(sceneType, bizParams, context, Manifest.permission.READ_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) == PrivacyPermission.CheckState.CHECK_PERMISSION_GRANTED) {
            // 已获取读取媒体文件
            access = 3;
        }

        // The access level is used only for this debug log; the caller sees just whether it is
        // above zero.
        if (DebugLog.isDebug()) {
            DebugLog.i(TAG, "isGrantedPermissionAccessMedia:", access > 0, " " + access);
        }
        return access > 0;
    }

    /**
     * @return 是否仅授权了部分媒体访问：此方法仅适用于SDK >= 34，其他SDK返回 false
     */
    public static boolean isAccessMediaPartial(@NonNull String sceneType, @NonNull Map<String, String> bizParams, Context context) {

        // True only on SDK 34 and above, when neither images nor video yields 101 but
        // READ_MEDIA_VISUAL_USER_SELECTED does. Any code other than 101 counts as not granted, so
        // images at 103 and video at 102 with the selection granted still gives true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                (checkPermission(sceneType, bizParams, context, Manifest.permission.READ_MEDIA_IMAGES, Process.myPid(), Process.myUid()) != PrivacyPermission.CheckState.CHECK_PERMISSION_GRANTED &&
                        checkPermission(sceneType, bizParams, context, Manifest.permission.READ_MEDIA_VIDEO, Process.myPid(), Process.myUid()) != PrivacyPermission.CheckState.CHECK_PERMISSION_GRANTED) &&
                checkPermission(sceneType, bizParams, context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Process.myPid(), Process.myUid()) == PrivacyPermission.CheckState.CHECK_PERMISSION_GRANTED;
    }


    /**
     * 场景授权埋点数据（未授权的场景为 0）
     * */
    public static HashMap<String, String> getSystemScenePermissionGrantData(Context context) {
        // Builds a fresh map on each call. Each key is the group plus "_" plus the scene, and its
        // value is "1" only when the group's system grant holds and PrivacyApi.getSceneState
        // returns exactly "true"; any other state, including null, gives "0".
        // isSupportNewGrantMode is not consulted here.
        HashMap<String, String> data = new HashMap<>();

        // Either location grant counts, matching the system gate in the location getters.
        boolean isGrantedLocation = Utils.hasSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) || Utils.hasSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        for (String sceneState : SceneType.LOCATION_SCENES) {
            String state = PrivacyApi.getSceneState(context, FormatPermission.LOCATION, sceneState);
            data.put(
                    FormatPermission.LOCATION + "_" + sceneState,
                    (isGrantedLocation && "true".equals(state)) ? "1" : "0"
            );
        }

        // The system grant is computed once per group and then reused for every scene in that
        // group's list.
        boolean isGrantedCamera = Utils.hasSelfPermission(context, Manifest.permission.CAMERA);
        for (String sceneState : SceneType.CAMERA_SCENES) {
            String state = PrivacyApi.getSceneState(context, FormatPermission.CAMERA, sceneState);
            data.put(
                    FormatPermission.CAMERA + "_" + sceneState,
                    (isGrantedCamera && "true".equals(state)) ? "1" : "0"
            );
        }

        boolean isGrantedRecordAudio = Utils.hasSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        for (String sceneState : SceneType.RECORD_AUDIO_SCENES) {
            String state = PrivacyApi.getSceneState(context, FormatPermission.RECORD_AUDIO, sceneState);
            data.put(
                    FormatPermission.RECORD_AUDIO + "_" + sceneState,
                    (isGrantedRecordAudio && "true".equals(state)) ? "1" : "0"
            );
        }

        // Any one of the six storage or media permissions counts as the storage grant for every
        // storage scene.
        boolean isGrantedStorage = Utils.hasSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                Utils.hasSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                Utils.hasSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) ||
                Utils.hasSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) ||
                Utils.hasSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) ||
                Utils.hasSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        for (String sceneState : SceneType.STORAGE_SCENES) {
            String state = PrivacyApi.getSceneState(context, FormatPermission.STORAGE, sceneState);
            data.put(
                    FormatPermission.STORAGE + "_" + sceneState,
                    (isGrantedStorage && "true".equals(state)) ? "1" : "0"
            );
        }

        // Either the read or the write calendar permission counts as the system grant.
        boolean isGrantedCalendar = Utils.hasSelfPermission(context, Manifest.permission.READ_CALENDAR) ||
                Utils.hasSelfPermission(context, Manifest.permission.WRITE_CALENDAR);
        for (String sceneState : SceneType.CALENDAR_SCENES) {
            String state = PrivacyApi.getSceneState(context, FormatPermission.CALENDAR, sceneState);
            data.put(
                    FormatPermission.CALENDAR + "_" + sceneState,
                    (isGrantedCalendar && "true".equals(state)) ? "1" : "0"
            );
        }

        // A repeated scene name within one SceneType list would map to the same key, and its later
        // write would replace the earlier one.
        return data;
    }

}
