/*
 * Carries device, user and app values in one object, the argument type of CupidJni.jniCreateCupid,
 * as plain private fields. Most fields have a getter and a setter. idfa and openudid have neither,
 * so within this class only the full constructor changes them, from null to an empty string. The
 * full constructor fills fourteen fields and sets appId to the value of CupidAppId.APP_ID_UNKNOWN.
 * imei, androidId and macAddress stay null until their setters run. The no-arg constructor leaves
 * every field at its Java default.
 */
package com.norvabex.cupid.model;

import com.norvabex.cupid.constant.CupidAppId;

/**
 * The object for creating cupid, including device info and user id.
 */
public class CupidInitParam {
    /**
     * client id.
     */
    private int client;

    /**
     * client type.
     */
    private int clientType;

    /**
     * local user id.
     */
    private String cupidUserId;

    /**
     * user id.
     */
    private String uaaUserId;

    /**
     * app version.
     */
    private String appVersion;

    /**
     * device os version.
     */
    private String osVersion;

    /**
     * device screen width.
     */
    private int screenWidth;

    /**
     * device screen height.
     */
    private int screenHeight;

    /**
     * device resolution metric.
     */
    private int dpi;

    private String mobileKey;

    /**
     * User-Agent.
     */
    private String userAgent;

    /**
     * device identifier.
     */
    private String idfa;

    /**
     * device openudid.
     */
    private String openudid;

    /**
     * db path.
     */
    private String dbPath;

    private String tvDomainSuffix;

    private String adCasterPath;

    /**
     * imei, androidId and macAddress have no constructor parameter, so they remain null unless
     * their setters are called.
     */
    private String imei;

    private String androidId;

    private String macAddress;

    /**
     * Holds 0 after the no-arg constructor but the value of CupidAppId.APP_ID_UNKNOWN after the
     * full one; setAppId overrides either.
     */
    private int appId;

    /**
     * Leaves every string null, including idfa and openudid, and every int 0.
     */
    public CupidInitParam() {

    }

    /**
     * Parameter order differs from field order, with dbPath fifth and osVersion after dpi; since
     * nine of the fourteen parameters are Strings, a swapped argument still compiles.
     */
    public CupidInitParam(int client, int clientType, String cupidUserId, String uaaUserId, String dbPath, String appVersion, int screenWidth,
                          int screenHeight, int dpi, String osVersion, String mobileKey, String userAgent, String tvDomainSuffix, String adCasterPath) {
        this.client = client;
        this.clientType = clientType;
        this.cupidUserId = cupidUserId;
        this.uaaUserId = uaaUserId;
        this.dbPath = dbPath;
        this.appVersion = appVersion;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.dpi = dpi;
        this.osVersion = osVersion;
        this.mobileKey = mobileKey;
        this.userAgent = userAgent;
        this.tvDomainSuffix = tvDomainSuffix;
        this.adCasterPath = adCasterPath;
        // idfa and openudid have no parameter, getter or setter here, so this empty string is the
        // value they keep after construction.
        this.idfa = "";
        this.openudid = "";
        this.appId = CupidAppId.APP_ID_UNKNOWN.value();
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getCupidUserId() {
        return cupidUserId;
    }

    public void setCupidUserId(String cupidUserId) {
        this.cupidUserId = cupidUserId;
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }

    public String getUaaUserId() {
        return uaaUserId;
    }

    public void setUaaUserId(String uaaUserId) {
        this.uaaUserId = uaaUserId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getMobileKey() {
        return mobileKey;
    }

    public void setMobileKey(String mobileKey) {
        this.mobileKey = mobileKey;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getTvDomainSuffix() {
        return tvDomainSuffix;
    }

    public void setTvDomainSuffix(String tvDomainSuffix) {
        this.tvDomainSuffix = tvDomainSuffix;
    }

    public String getAdCasterPath() {
        return adCasterPath;
    }

    public void setAdCasterPath(String adCasterPath) {
        this.adCasterPath = adCasterPath;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    /**
     * Does nothing: the flag is ignored and no field stores it.
     */
    @Deprecated
    public void setAdn(boolean adn) {

    }
}
