package com.iqiyi.passportsdk.config;

/**
 * Constants of the host for the login pages: which login ways the pages offer and the
 * third-party app ids.
 */
public class PsdkContantsBean {
    /** "ALL": every way the switches allow. */
    public final String loginWays;
    public boolean isShowEmailLoginOnLite;
    public String psdkQQAppId;
    public String psdkWeiboAppKey;

    public PsdkContantsBean(String loginWays) {
        this.loginWays = loginWays;
    }
}
