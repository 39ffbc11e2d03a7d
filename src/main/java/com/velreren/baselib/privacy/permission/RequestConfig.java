/*
 * Holds the settings of one permission request; a RequestConfig is made only through Builder and
 * read only through its getters. Builder creates the instance up front and writes each field
 * directly, so build returns that same object, and a setter called afterwards still changes a
 * config already handed out. Nothing here checks the values: unset fields stay null, zero or
 * false.
 */
package com.velreren.baselib.privacy.permission;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * What PrivacyPermission.requestPrivacyPermission asks for: the permissions, the scene and business
 * they are for, the texts of the scene dialog, of the system dialog's explanation and of the guide
 * shown when a request falls under the time limit (empty texts: defaults), and the callback.
 */
public class RequestConfig {

    private Context context;
    /**
     * Kept as passed, not copied: a varargs call makes a fresh array, but an array passed in is
     * still shared with the caller.
     */
    private String[] permissions;
    private String sceneType;
    private Map<String, String> bizParams;
    private PermissionCallback permissionCallback;
    private String sceneDialogTitle;
    private String sceneDialogContent;
    private String systemDialogTitle;
    private String systemDialogContent;
    private int systemDialogStype;
    private String systemDialogTimeLimitTitle;
    private String systemDialogTimeLimitContent;
    /**
     * False unless setAllowTimeLimitGuide(true) is called on the builder.
     */
    private boolean allowTimeLimitGuide;

    /**
     * Private so that instances come only from Builder.
     */
    private RequestConfig() {
    }

    public Context getContext() {
        return context;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public String getSceneType() {
        return sceneType;
    }

    public Map<String, String> getBizParams() {
        return bizParams;
    }

    public PermissionCallback getPermissionCallback() {
        return permissionCallback;
    }

    public String getSceneDialogTitle() {
        return sceneDialogTitle;
    }

    public String getSceneDialogContent() {
        return sceneDialogContent;
    }

    public String getSystemDialogTitle() {
        return systemDialogTitle;
    }

    public String getSystemDialogContent() {
        return systemDialogContent;
    }

    public int getSystemDialogStype() {
        return systemDialogStype;
    }

    public String getSystemDialogTimeLimitTitle() {
        return systemDialogTimeLimitTitle;
    }

    public String getSystemDialogTimeLimitContent() {
        return systemDialogTimeLimitContent;
    }

    public boolean isAllowTimeLimitGuide() {
        return allowTimeLimitGuide;
    }

    /** The outcome of a request: all permissions granted, or the ones still denied. */
    public interface PermissionCallback {
        /**
         * Gets the granted permissions of a result in which none was denied.
         */
        void onGrantPermissions(List<String> grantedPermissions, String msg);

        /**
         * Gets only the denied permissions; those granted in the same result are not passed here.
         */
        void onDeniedPermissions(List<String> deniedPermissions, String msg);
    }

    /**
     * Each setter returns the builder for chaining and replaces any value its field had before.
     */
    public static final class Builder {
        private final RequestConfig requestConfig;

        /**
         * The context is the only value set at construction; every other field may stay unset.
         */
        public Builder(Context context) {
            requestConfig = new RequestConfig();
            requestConfig.context = context;
        }

        /**
         * Called with no arguments, it stores an empty array rather than null.
         */
        public Builder setPermissions(String... permissions) {
            requestConfig.permissions = permissions;
            return this;
        }

        public Builder setSceneType(String sceneType) {
            requestConfig.sceneType = sceneType;
            return this;
        }

        /**
         * Stores the map itself, so later changes made by the caller show through getBizParams.
         */
        public Builder setBizParams(Map<String, String> bizParams) {
            requestConfig.bizParams = bizParams;
            return this;
        }

        public Builder setPermissionCallback(PermissionCallback permissionCallback) {
            requestConfig.permissionCallback = permissionCallback;
            return this;
        }

        public Builder setSceneDialogTitle(String sceneDialogTitle) {
            requestConfig.sceneDialogTitle = sceneDialogTitle;
            return this;
        }

        public Builder setSceneDialogContent(String sceneDialogContent) {
            requestConfig.sceneDialogContent = sceneDialogContent;
            return this;
        }

        public Builder setSystemDialogTitle(String systemDialogTitle) {
            requestConfig.systemDialogTitle = systemDialogTitle;
            return this;
        }

        public Builder setSystemDialogContent(String systemDialogContent) {
            requestConfig.systemDialogContent = systemDialogContent;
            return this;
        }

        public Builder setSystemDialogStype(int systemDialogStype) {
            requestConfig.systemDialogStype = systemDialogStype;
            return this;
        }

        public Builder setSystemDialogTimeLimitTitle(String systemDialogTimeLimitTitle) {
            requestConfig.systemDialogTimeLimitTitle = systemDialogTimeLimitTitle;
            return this;
        }

        public Builder setSystemDialogTimeLimitContent(String systemDialogTimeLimitContent) {
            requestConfig.systemDialogTimeLimitContent = systemDialogTimeLimitContent;
            return this;
        }

        public Builder setAllowTimeLimitGuide(boolean allowTimeLimitGuide) {
            requestConfig.allowTimeLimitGuide = allowTimeLimitGuide;
            return this;
        }

        /**
         * Returns the one instance the builder made, not a copy, so repeated calls give the same
         * object.
         */
        public RequestConfig build() {
            return requestConfig;
        }
    }
}
