/*
 * Reads the signed-in user's state from the passport module. Each accessor sends a PassportExBean
 * carrying a fixed action code and casts the reply to the declared type. Nothing is cached, so
 * each call is a fresh query and two calls can see different login states. Boolean and int
 * accessors unbox the reply, so a null reply throws NullPointerException and a reply of another
 * type throws ClassCastException. The last two accessors query the host-process module instead of
 * the local one.
 */
package com.iqiyi.vr.passport;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.video.module.icommunication.ModuleManager;

public class PassportUtils {
    /**
     * Gate for the three toLogin variants in PassportManager.
     */
    public static boolean isLogin() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(100));
    }

    /**
     * Returns the SDK's UserInfo object; the accessors below query their values separately rather
     * than reading them from it.
     */
    public static UserInfo getUserInfo() {
        return (UserInfo) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(101));
    }

    /**
     * Read by PassportService.onLogin and by PassportManager when renewing the cookie.
     */
    public static String getAuthcookie() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(102));
    }

    public static String getUserId() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(103));
    }

    public static String getUserName() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(104));
    }

    public static String getUserIcon() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(105));
    }

    public static String getUserPhone() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(106));
    }

    /**
     * printUserInfo calls this twice, and each call queries again.
     */
    public static boolean isVipValid() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(107));
    }

    public static boolean isHuangjinVip() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(108));
    }

    public static boolean isTaiwanVip() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(109));
    }

    public static boolean isMainlandVip() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(110));
    }

    public static boolean isBaiyinVip() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(111));
    }

    public static boolean isBaijinVip() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(112));
    }

    public static boolean isVipSuspended() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(113));
    }

    public static boolean isVipSuspendedNow() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(114));
    }

    public static boolean isVipSuspendedForever() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(115));
    }

    public static boolean isVipExpired() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(116));
    }

    public static String getVipDeadline() {
        // Returned as the module's string, not parsed as a date.
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(119));
    }

    public static boolean isEmailActivite() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(118));
    }

    public static int getLoginType() {
        return (int) ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(122));
    }
}
