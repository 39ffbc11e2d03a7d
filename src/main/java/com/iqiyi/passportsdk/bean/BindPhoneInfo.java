package com.iqiyi.passportsdk.bean;

/**
 * Phone binding asked for after a third-party login.
 */
public class BindPhoneInfo {
    public String phone;
    public String areaCode;
}
