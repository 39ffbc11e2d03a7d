package com.iqiyi.passportsdk.bean;

/**
 * Result of a phone verification during login.
 */
public class VerifyPhoneResult {
    public String token;
    public String phone;
    public String areaCode;
}
