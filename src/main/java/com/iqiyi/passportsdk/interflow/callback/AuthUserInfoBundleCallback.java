package com.iqiyi.passportsdk.interflow.callback;

import android.os.Bundle;

/**
 * Answer of the other app to a user info request (KEY_INFO_ISLOGIN, KEY_INFO_UID, KEY_INFO_UNAME,
 * KEY_INFO_UICON, KEY_NEED_IQIYI_AUTH).
 */
public interface AuthUserInfoBundleCallback {
    void onGetUserInfo(Bundle bundle);

    void onFail();
}
