package com.velreren.vr.permission;

/**
 * Every argument is a comma-separated list of permission names. At most one method is called per
 * result, with never-ask taking precedence over denied, and denied over granted.
 */
public interface PermissionCallback {

    /**
     * 已被允许
     *
     * @param granted 允许访问的权限
     */
    void onGranted(String granted);

    /**
     * 被拒绝
     *
     * @param denied  不允许访问的权限
     * @param granted 允许访问的权限
     */
    void onDenied(String denied, String granted);

    /**
     * 不再询问
     *
     * @param neverAskAgain 禁用的权限
     */
    void onNeverAskAgain(String neverAskAgain);
}
