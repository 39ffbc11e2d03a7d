package com.iqiyi.vr.passport;

import com.iqiyi.passportsdk.config.PsdkContantsBean;

/**
 * The VR app's constants of the login pages.
 */
public class QiyiVRPsdkContantsBean extends PsdkContantsBean {
    public QiyiVRPsdkContantsBean(String loginWays) {
        super(loginWays);
    }
}
