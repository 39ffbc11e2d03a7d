/*
 * Supplies fixed UI settings to the passport SDK: two text colours as hex strings, a set of
 * feature switches, and null or 0 for every other colour, the loading circle and the logo.
 */
package com.iqiyi.vr.passport;

import android.graphics.drawable.Drawable;

import com.iqiyi.passportsdk.external.IUIConfig;

/**
 * 该类用于配置VR版本的PSDK的UI
 */
public class QiyiVRUIConfig implements IUIConfig {
    @Override
    public int getLoadingCircleColor() {
        return 0;
    }

    @Override
    public String getButtonTextColorLight() {
        return null;
    }

    @Override
    public String getButtonTextColorDark() {
        return null;
    }

    @Override
    public String getTextColorPrimary() {
        // Primary text colour as a #RRGGBB string; only this getter and getTitleTextColor return a
        // colour.
        return "#4963FF";
    }

    @Override
    public String getTextColorLevel1() {
        return null;
    }

    @Override
    public String getTextColorLevel2() {
        return null;
    }

    @Override
    public String getTextColorLevel3() {
        return null;
    }

    @Override
    public String getTextColorWarning() {
        return null;
    }

    @Override
    public String getDevideLineColorEntrance() {
        return null;
    }

    @Override
    public String getDevideLineColorPage() {
        return null;
    }

    @Override
    public String getDevideLineColorVertical() {
        return null;
    }

    @Override
    public String getTopbarBackgroudColor() {
        return null;
    }

    @Override
    public String getTitleTextColor() {
        return "#333333";
    }

    @Override
    public Drawable getLogoDrawable() {
        return null;
    }

    @Override
    public boolean isOpenEditEmail() {
        return false;
    }

    /**
     * Forgot-password is the only switch in this class that returns true; email editing, every
     * profile field edit, help feedback, safe-page logout, skipping password setup and
     * post-register editing all return false.
     */
    @Override
    public boolean isShowForgetPassword() {
        return true;
    }

    @Override
    public boolean isShowEditAvatar() {
        return false;
    }

    @Override
    public boolean isShowEditNickName() {
        return false;
    }

    @Override
    public boolean isShowEditGender() {
        return false;
    }

    @Override
    public boolean isShowEditBirthday() {
        return false;
    }

    @Override
    public boolean isShowEditSign() {
        return false;
    }

    @Override
    public boolean isShowHelpFeedback() {
        return false;
    }

    @Override
    public boolean isShowSafePageLogout() {
        return false;
    }

    @Override
    public boolean isShowSkipSetpassword() {
        return false;
    }

    /**
     * Returns false, whereas QiyiVRSdkLogin.isImproveInfoAferRegister returns true; each answers
     * for its own interface.
     */
    @Override
    public boolean isToModifyPersonalInfoAfterRegister() {
        return false;
    }
}
