/*
 * Headless fragment that issues a runtime permission request for a comma-separated list and
 * reports the outcome through a PermissionCallback. The list arrives in the arguments and is
 * requested once the activity exists. While a request is open, the list is kept in
 * cachePermissions. If the fragment stops before a result arrives, onStop copies that list to
 * forUsePermissions and onResume requests it again. A result clears both fields and fires one
 * callback.
 */
package com.velreren.vr.permission;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.velreren.vr.whitebox.utils.StringUtils;

/**
 * @description:权限请求Fragment
 */
public class PermissionFragment extends Fragment {
    private static final String TAG = PermissionFragment.class.getSimpleName();
    /**
     * Results carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE = 1000;
    private static final String EXTRA_PERMISSIONS = "extra_permissions";
    private PermissionCallback mCallback;
    private String cachePermissions;//缓存权限
    /**
     * Filled in onStop from cachePermissions and requested again on each onResume until a result
     * clears it.
     */
    private String forUsePermissions;

    public static PermissionFragment newInstance(String permissions) {
        Log.i(TAG, "newInstance:" + permissions);
        Bundle args = new Bundle();
        args.putString(EXTRA_PERMISSIONS, permissions);
        PermissionFragment fragment = new PermissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String permissions = getArguments().getString(PermissionFragment.EXTRA_PERMISSIONS);
        // The arguments bundle is restored when the fragment is recreated, so removing the list
        // here keeps a later onActivityCreated from repeating the request.
        getArguments().remove(PermissionFragment.EXTRA_PERMISSIONS);  //删除缓存的权限后期不需要

        Log.i(TAG, "onActivityCreated:" + permissions);
        if (StringUtils.isNotEmpty(permissions)) {
            requestPermissions(permissions);
        }
    }

    /**
     * @param cachePermissions 当权限还未确认前缓存
     */
    public void SetCachePermisson(String cachePermissions) {
        Log.i(TAG, "SetCachePermisson:" + cachePermissions);
        this.cachePermissions = cachePermissions;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume:" + forUsePermissions);
        // Empty until onStop has run with a request still open, so the first resume requests
        // nothing here.
        if (StringUtils.isNotEmpty(forUsePermissions)) {
            requestPermissions(forUsePermissions);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause:");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop:");
        //此方法紧跟在onPause()方法的后面触发
        if (StringUtils.isNotEmpty(cachePermissions)) {
            //Fragment组件暂时移除后可继承发起申请
            forUsePermissions = cachePermissions;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The carried-over forUsePermissions is not cleared here.
        cachePermissions = null;//确认后清空
    }

    public void setCallback(PermissionCallback callback) {
        this.mCallback = callback;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String permissions) {
        // Returns without requesting when detached or given an empty list. The list is cached
        // before the platform request so that onStop can carry it over.
        if (getActivity() == null) return;
        if ((permissions == null) || permissions.isEmpty()) {
            return;
        }
        // "a,b" becomes ["a","b"]; names are not trimmed, so a space after a comma stays part of
        // the next name.
        String[] items = permissions.split(",");
        this.cachePermissions = permissions;
        requestPermissions(items, REQUEST_CODE);
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without a host or a callback the result is discarded and the pending list cleared.
        if (getActivity() == null || mCallback == null) {
            cachePermissions = null;
            return;
        }
        Log.i(TAG, "onRequestPermissionsResult:" + permissions.length + "|" + grantResults.length);
        // An interrupted request delivers empty arrays, which leaves both fields set so that
        // onResume may ask again.
        if (requestCode == REQUEST_CODE && grantResults.length > 0) {
            String[] results = checkResult(permissions, grantResults);
            String permission = results[0], denied = results[1], neverAsk = results[2];
            // Only one callback fires. Never-ask-again wins over denied, and granted is reported
            // only when nothing was refused. Example: CAMERA granted and RECORD_AUDIO never-ask
            // calls only onNeverAskAgain("RECORD_AUDIO").
            if ((neverAsk != null) && !neverAsk.isEmpty()) {
                mCallback.onNeverAskAgain(neverAsk);
            } else if ((denied != null) && !denied.isEmpty()) {
                mCallback.onDenied(denied, permission);
            } else if ((permission != null) && !permission.isEmpty()) {
                mCallback.onGranted(permission);
            }
            cachePermissions = null;//清空
            forUsePermissions = null;
        }
    }

    /**
     * 分别统计授予的，拒绝的，以及不在询问的权限
     *
     * @param permissions  权限数组
     * @param grantResults 结果集
     * @return 分别为授予的，拒绝的，以及不在询问的权限
     */
    private String[] checkResult(String[] permissions, int[] grantResults) {
        // Returns null when either array is missing or empty, or the two lengths differ.
        if ((permissions == null) || (grantResults == null)
                || (permissions.length == 0) || (permissions.length != grantResults.length)) {
            return null;
        }
        final StringBuilder permission = new StringBuilder();
        final StringBuilder denied = new StringBuilder();
        final StringBuilder neverAsk = new StringBuilder();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (permission.length() > 0) {
                    permission.append(",");
                }
                permission.append(permissions[i]);
            } else {
                // A refused permission for which no rationale would be shown is counted as
                // never-ask-again; otherwise it is an ordinary denial.
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    if (neverAsk.length() > 0) {
                        neverAsk.append(",");
                    }
                    neverAsk.append(permissions[i]);
                } else {
                    if (denied.length() > 0) {
                        denied.append(",");
                    }
                    denied.append(permissions[i]);
                }
            }
        }
        // Fixed order: granted, denied, never-ask, each comma-joined and empty when none.
        return new String[]{permission.toString(), denied.toString(), neverAsk.toString()};
    }
}
