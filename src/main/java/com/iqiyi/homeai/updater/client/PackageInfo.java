/*
 * Mutable bean describing an installed package for UpdateChecker.check, which reads every field
 * into the query (type, pkg, vc, vn, base) appended to updateInfoURL, and names the downloaded
 * file after packageName.
 */
package com.iqiyi.homeai.updater.client;

/**
 * The installed package an update check asks about, and where to ask.
 */
public class PackageInfo {
    private int packageType;
    /**
     * Parsed by check as the base of the query; the parameters are appended after any query it
     * already carries.
     */
    private String updateInfoURL;
    private String packageName;
    private String versionName;
    private int versionCode;
    private int baseModelVersion;

    public int getPackageType() { return packageType; }
    public void setPackageType(int packageType) { this.packageType = packageType; }
    public String getUpdateInfoURL() { return updateInfoURL; }
    public void setUpdateInfoURL(String updateInfoURL) { this.updateInfoURL = updateInfoURL; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public int getBaseModelVersion() { return baseModelVersion; }
    public void setBaseModelVersion(int baseModelVersion) { this.baseModelVersion = baseModelVersion; }
}
