/*
 * Immutable offer that UpdateChecker fills from the server's JSON; url and md5 are package-private
 * so the checker can download from url and compare the file's MD5 with md5.
 */
package com.iqiyi.homeai.updater.client;

/**
 * The newer package that the update server offers.
 */
public class UpdateInfo {
    private final int versionCode;
    private final String versionName;
    final String url;
    final String md5;

    UpdateInfo(int versionCode, String versionName, String url, String md5) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.md5 = md5;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
