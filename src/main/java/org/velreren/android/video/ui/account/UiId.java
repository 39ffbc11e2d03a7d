package org.velreren.android.video.ui.account;

/**
 * Passport pages opened by id (the ordinal), beside the numbered pages of PUIPageActivity.
 */
public enum UiId {
    LOGIN_PHONE,
    BIND_PHONE_NUMBER,
    VERIFY_DEVICE_H5,
    VERIFICATION_PHONE_ENTRANCE,
    UNDERLOGIN,
    SNS_LOGIN,
    MODIFY_PWD
}
