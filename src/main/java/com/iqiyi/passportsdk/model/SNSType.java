package com.iqiyi.passportsdk.model;

/**
 * A third-party login to run on its web page: the login type, and whether it is by QR scan.
 */
public class SNSType {
    public int login_type;
    public boolean isQrScanType;
}
