package com.iqiyi.pui.login;

import android.app.Activity;

import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.psdk.base.PB;

/**
 * Which third-party login ways a page shows: switched on by the host, and its app or SDK there.
 */
public class OtherWayViewUtil {
    private OtherWayViewUtil() {
    }

    public static boolean showWeixin(Activity activity, boolean isReLogin) {
        return PB.client().sdkLogin().isWxLoginEnable() && PsdkUtils.isWechatInstalled(activity);
    }

    public static boolean showQQLite(Activity activity) {
        return PB.client().sdkLogin().isQQLoginEnable() && PB.client().sdkLogin().isQQSdkEnable(activity);
    }

    public static boolean showWeiboLite(Activity activity) {
        return PB.client().sdkLogin().isWeiboLoginEnable() && PB.client().sdkLogin().isWeiboSdkEnable(activity);
    }
}
