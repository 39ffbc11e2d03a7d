/*
 * Static helpers for runtime permissions given as comma-separated strings. hasPermissions treats
 * pre-Marshmallow devices and empty lists as granted. requestPermissions skips lists that are
 * fully held, and otherwise adds or reuses a headless PermissionFragment found by a fixed tag to
 * carry out the request. The remaining helpers open system settings: this app's details page, or
 * on Oreo and later the unknown-sources install page, whose result returns with
 * REQUEST_CODE_APP_INSTALL.
 */
package com.velreren.vr.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;

public class QYPermission {

    private static final String TAG = QYPermission.class.getSimpleName();
    /**
     * 判断是否拥有某(几)项权限
     *
     * @param context     上下文
     * @param permissions 权限列表（每个权限使用逗号分隔）
     * @return 是否拥有权限
     */
    public static boolean hasPermissions(Context context, String permissions) {
        if (belowM()) {
            return true;
        }
        if ((permissions == null) || permissions.isEmpty()) {
            return true;
        }
        // One missing permission makes the result false; "A,B" with only A held returns false.
        String[] items = permissions.split(",");
        for (String permission : items) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限
     *
     * @param activity    请求动税
     * @param permissions 请求的权限
     * @param callback    结果回调
     */
    public static void requestPermissions(Activity activity, String permissions, PermissionCallback callback) {
        if (belowM()) {
            return;
        }
        if ((permissions == null) || permissions.isEmpty()) {
            return;
        }
        // A request happens only when at least one permission is missing, and then the whole list
        // is requested, including those already held.
        if (hasPermissions(activity, permissions)) {
            return;
        }
        final String tag = TAG;
        // The tag is this class's simple name, which lets a later call find and reuse a fragment
        // added earlier in the same activity.
        PermissionFragment fragment = (PermissionFragment) activity.getFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            // A new fragment gets the list both in its arguments, requested in onActivityCreated,
            // and as its cached list. The callback is set before the transaction so it is in place
            // when the result arrives.
            fragment = PermissionFragment.newInstance(permissions);
            fragment.SetCachePermisson(permissions);
            fragment.setCallback(callback);
            activity.getFragmentManager().beginTransaction().add(fragment, tag).commit();
        } else {
            fragment.setCallback(callback);
            // An existing fragment requests at once; the cache is then set to the same list that
            // requestPermissions already stored.
            fragment.requestPermissions(permissions);
            fragment.SetCachePermisson(permissions);
        }
    }

    /**
     * 统计需要展示说明的权限
     *
     * @param activity    当前Activity
     * @param permissions 权限数组
     */
    private static String shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        // Each match is added with a leading comma, and the first comma is then removed: A and C
        // qualifying gives ",A,C", then "A,C".
        StringBuilder s = new StringBuilder();
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                s.append(",").append(permission);
            }
        }
        if (s.length() > 0) {
            s.deleteCharAt(0);
        }
        return s.toString();
    }

    /**
     * 启动设置页
     *
     * @param context 上下文
     */
    public static void startAppSetting(Context context) {
        Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own entry on the details page.
        mIntent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(mIntent);
    }

    /**
     * 是否为6.0以下
     *
     * @return 返回是否
     */
    private static boolean belowM() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    //------------------------------------允许安装未知来源权限相关操作------------------------------------------------

    /**
     * 设置允许安装未知来源权限请求码，在onActivityResult中判断是哪个请求的返回数值
     */
    public final static int REQUEST_CODE_APP_INSTALL = 100;

    /**
     * 需要android 8.0版本以上才能使用（Build.VERSION_CODES.O）
     *
     * @desc 判断是否允许安装未知来源权限。8.0后默认为不允许安装未知来源，所以如果之前允许过，那么以后升级不需要重复允许
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean canRequestPackageInstalls(Activity activity) {

        // The value reflects whether the user has allowed this app to install packages.
        boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
        Log.i(TAG, "canRequestPackageInstalls:" + canInstall);
        return canInstall;
    }

    /**
     * @desc 跳转界面，用来管理是否允许安装未知来源权限
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void startInstallPermissionSettingActivity(Activity activity) {
        Log.i(TAG, "startInstallPermissionSettingActivity");
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // The outcome returns to the activity's onActivityResult with request code 100.
        activity.startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }
}
