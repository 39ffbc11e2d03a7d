package com.iqiyi.passportsdk.bean;

/**
 * Answer of the verification centre's init: its token and the verification it asks for.
 */
public class VerifyCenterInitResult {
    public String token;
    public String inspectType;
    public String phone;
}
