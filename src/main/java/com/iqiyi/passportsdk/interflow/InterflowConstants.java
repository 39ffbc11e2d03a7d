/*
 * Defines the shared string constants for the interflow code: bundle keys, intent extra names, a
 * service action, a target package name and the fully qualified class names of its service and
 * activities.
 */
package com.iqiyi.passportsdk.interflow;

public class InterflowConstants {

    /**
     * Built at class initialization by replacing each '|' with '.', so it is not a compile-time
     * constant: other classes read it at run time rather than inlining it, and it cannot be a
     * switch case label.
     */
    public static final String QIYI_PACKAGE_NAME = "com|qiyi|video".replace('|', '.');

    public static final String BIZ_GAME = "BIZ_GAME";

    /**
     * Each key's value equals its field name; editing a string changes the key, while renaming
     * only the field does not.
     */
    public static final String KEY_INFO_ISLOGIN = "KEY_INFO_ISLOGIN";
    public static final String KEY_INFO_UID = "KEY_INFO_UID";
    public static final String KEY_INFO_UNAME = "KEY_INFO_UNAME";
    public static final String KEY_INFO_UICON = "KEY_INFO_UICON";

    public static final String KEY_FROM_AUTHOR_PAGE = "KEY_FROM_AUTHOR_PAGE";

    public static final String KEY_HAS_AUTHOR_PAKAGE = "KEY_HAS_AUTHOR_PAKAGE";
    public static final String KEY_HAS_REQUEST_PAKAGE = "KEY_HAS_REQUEST_PAKAGE";
    public static final String FLAG_GET_PACKAGE_NAME_FROM_BINDER = "FLAG_GET_PACKAGE_NAME_FROM_BINDER";

    /**
     * Unlike the package name above, this and the class names below are plain literals, so they
     * are compile-time constants.
     */
    public static final String ACTION_INTERFLOW_SERVICE = "iqiyi.intent.action.passport.InterflowService";

    /**
     * The compiler does not check these names, so each string must match the real class exactly.
     */
    public static final String CLASSNAME_INTERFLOW_SERVICE = "com.iqiyi.passportsdk.interflow.core.InterflowService";
    public static final String CLASSNAME_INTERFLOW_ACTIVITY = "org.velreren.android.video.ui.account.interflow.InterflowActivity";
    public static final String CLASSNAME_INTERFLOW_TRANSFER_ACTIVITY = "org.velreren.android.video.ui.account.interflow.InterflowTransferActivity";
    public static final String CLASSNAME_GAME_TRANSFER_ACTIVITY = "org.velreren.android.video.ui.account.interflow.GameTransferActivity";

    public static final String KEY_NEED_IQIYI_AUTH = "KEY_NEED_IQIYI_AUTH";
    public static final String KEY_NEED_CHECK_IQIYI_AUTH = "KEY_NEED_CHECK_IQIYI_AUTH";

    public static final String KEY_CALL_APP_AGENTTYPE = "KEY_CALL_APP_AGENTTYPE";
    public static final String KEY_INTERFLOW_REQUEST_ID = "KEY_INTERFLOW_REQUEST_ID";
    public static final String KEY_INTERFLOW_VERSION = "KEY_INTERFLOW_VERSION";
    public static final String KEY_INTERFLOW_OBJ = "KEY_INTERFLOW_OBJ";

    /**
     * These differ from the KEY_ strings in prefix alone, so an entry stored under
     * KEY_INTERFLOW_REQUEST_ID is not found under EXTRA_INTERFLOW_REQUEST_ID.
     */
    public static final String EXTRA_INTERFLOW_PACKAGE = "EXTRA_INTERFLOW_PACKAGE";
    public static final String EXTRA_INTERFLOW_AGENTTYPE = "EXTRA_INTERFLOW_AGENTTYPE";
    public static final String EXTRA_INTERFLOW_REQUEST_ID = "EXTRA_INTERFLOW_REQUEST_ID";
    public static final String EXTRA_INTERFLOW_VERSION = "EXTRA_INTERFLOW_VERSION";
    public static final String EXTRA_INTERFLOW_OBJ = "EXTRA_INTERFLOW_OBJ";
    public static final String EXTRA_INTERFLOW_BIZ = "EXTRA_INTERFLOW_BIZ";
    public static final String EXTRA_INTERFLOW_ENTRY = "EXTRA_INTERFLOW_ENTRY";

}
