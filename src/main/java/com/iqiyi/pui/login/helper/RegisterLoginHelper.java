package com.iqiyi.pui.login.helper;

import android.app.Activity;

import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.psdk.base.login.PBLoginFlow;

/**
 * A login through another account that asked the user to agree to register: once agreed, it
 * runs again.
 */
public class RegisterLoginHelper {
    private static final RegisterLoginHelper INSTANCE = new RegisterLoginHelper();

    public static RegisterLoginHelper getInstance() {
        return INSTANCE;
    }

    public void confirmRegister(Activity activity) {
        PBLoginFlow.get().setSelectProtocol(true);
        ThirdPartyLogin.retry();
    }
}
