package com.iqiyi.psdk.base.utils;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.db.PBSP;

/**
 * Passport switches and per-user marks kept in the SDK's preferences; the profile "need" checks
 * look at the current user's own fields.
 */
public class PBSpUtil {
    public static final String SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";

    private PBSpUtil() {
    }

    /** Agent types the user has let into this account, comma separated; slot 1 is interflow. */
    public static String getAuthAgentType(int slot) {
        return PBSP.getValue("psdk_auth_agenttype_" + slot, "", SP_NAME);
    }

    public static boolean isAutoFillPhone() {
        return PBSP.getValue("psdk_auto_fill_phone", true, SP_NAME);
    }

    public static boolean isCloseAutoFill() {
        return PBSP.getValue("psdk_close_auto_fill", false, SP_NAME);
    }

    public static boolean isReadUserInfoFromSp() {
        return PBSP.getValue("psdk_read_userinfo_from_sp", true, SP_NAME);
    }

    /** Slot 0 nickname, 1 icon, 2 self introduction: the time the field may change again. */
    public static void saveIconNickNextTime(int slot, long nextTime) {
        PBSP.saveKeyValue("psdk_icon_nick_next_time_" + slot, String.valueOf(nextTime), SP_NAME);
    }

    private static UserInfo.LoginResponse response() {
        UserInfo user = PB.user();
        return user.getLoginResponse() != null ? user.getLoginResponse() : new UserInfo.LoginResponse();
    }

    public static boolean isNeedIcon() {
        return PBUtils.isEmpty(response().icon);
    }

    public static boolean isNeedNickname() {
        return PBUtils.isEmpty(response().uname);
    }

    public static boolean isNeedBirth() {
        return PBUtils.isEmpty(response().birthday);
    }

    public static boolean isNeedCity() {
        return PBUtils.isEmpty(response().city);
    }

    public static boolean isNeedProvince() {
        return PBUtils.isEmpty(response().province);
    }

    public static boolean isNeedGender() {
        return PBUtils.isEmpty(response().gender);
    }

    public static boolean isNeedSelfIntro() {
        return PBUtils.isEmpty(response().self_intro);
    }

    /** The preferences of one user (per-user marks such as what was saved at logout). */
    public static String getSpNameUserId(String uid) {
        return SP_NAME + "_" + uid;
    }

    /** Keeps the logged-in user's phone (for the phone suggestions) and e-mail. */
    public static void savePhoneAndEmailByUid(String uid) {
        UserInfo.LoginResponse r = response();
        PBSP.saveKeyValue("phone", r.phone == null ? "" : r.phone, getSpNameUserId(uid));
        PBSP.saveKeyValue("email", r.email == null ? "" : r.email, getSpNameUserId(uid));
        com.iqiyi.psdk.base.font.PhoneStoreManager.getInstance().savePhone(r.phone);
    }

    public static void saveCurrentAreaCode(String uid, String areaCode) {
        PBSP.saveKeyValue("area_code", areaCode == null ? "" : areaCode, getSpNameUserId(uid));
    }

    /** The third-party way (TAG_RE_WEIXIN_LOGIN, TAG_RE_QQ_LOGIN) of the last re-login asked for. */
    public static String getCurReLoginType() {
        return PBSP.getValue("psdk_cur_relogin_type", "", SP_NAME);
    }

    public static void setCurReLoginType(String type) {
        PBSP.saveKeyValue("psdk_cur_relogin_type", type, SP_NAME);
    }

    /** URL of the VIP badge shown beside a saved account. */
    public static String getDefaultVipLevelIcon() {
        return PBSP.getValue("psdk_default_vip_level_icon", "", SP_NAME);
    }
}
