package com.iqiyi.passportsdk.model;

/**
 * The phone bound to the account, as the server shows it.
 */
public class UserBindInfo {
    public String phone;
    public String areaCode;
    public int bindType;
}
