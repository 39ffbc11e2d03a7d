/*
 * Look and switches the host gives the passport pages: colour getters, a logo drawable, and
 * boolean flags that decide which profile edits, help, logout, password and after-register options
 * the pages show.
 */
package com.iqiyi.passportsdk.external;

import android.graphics.drawable.Drawable;

/**
 * Colours and shown parts of the host's passport pages.
 */
public interface IUIConfig {
    /**
     * This is the only colour returned as an int; every other colour getter here returns a String.
     */
    int getLoadingCircleColor();

    String getButtonTextColorLight();

    String getButtonTextColorDark();

    String getTextColorPrimary();

    String getTextColorLevel1();

    String getTextColorLevel2();

    String getTextColorLevel3();

    String getTextColorWarning();

    String getDevideLineColorEntrance();

    String getDevideLineColorPage();

    String getDevideLineColorVertical();

    String getTopbarBackgroudColor();

    String getTitleTextColor();

    Drawable getLogoDrawable();

    boolean isOpenEditEmail();

    boolean isShowForgetPassword();

    boolean isShowEditAvatar();

    boolean isShowEditNickName();

    boolean isShowEditGender();

    boolean isShowEditBirthday();

    boolean isShowEditSign();

    boolean isShowHelpFeedback();

    boolean isShowSafePageLogout();

    boolean isShowSkipSetpassword();

    boolean isToModifyPersonalInfoAfterRegister();
}
