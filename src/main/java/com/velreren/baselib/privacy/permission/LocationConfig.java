/*
 * Holds the inputs of one location request (context, scene tag, extra parameters, timeout, a
 * policy number and a callback), and can only be filled through the nested Builder, since the
 * constructor is private. The Builder writes straight into one instance that build() hands back,
 * so setters called after build() still change that returned object, and each build() on the same
 * Builder returns the same instance. The deprecated callback and the other one are kept in
 * separate fields, and setting one leaves the other untouched.
 */
package com.velreren.baselib.privacy.permission;

import android.content.Context;

import java.util.Map;

public class LocationConfig {

    private Context context;

    private String sceneType; // 业务场景标识
    private Map<String, String> bizParams; // 业务方自定义扩展参数

    /**
     * Stays 0 unless setTimeout is called; no unit or range is checked here.
     */
    private long timeout;

    /**
     * Stays 0 unless set; any int is accepted without checks.
     */
    private int locationPolicy;

    @Deprecated
    private LocationCallback locationCallback;

    private QYLocationCallback qyLocationCallback;

    private LocationConfig() {
    }

    public Context getContext() {
        return context;
    }

    public String getSceneType() {
        return sceneType;
    }

    public Map<String, String> getBizParams() {
        return bizParams;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getLocationPolicy() {
        return locationPolicy;
    }

    @Deprecated
    public LocationCallback getLocationCallback() {
        return locationCallback;
    }

    public QYLocationCallback getQYLocationCallback() {
        return qyLocationCallback;
    }

    public static final class Builder {
        private final LocationConfig locationConfig;

        public Builder(Context context) {
            locationConfig = new LocationConfig();
            locationConfig.context = context;
        }

        public Builder setSceneType(String sceneType) {
            locationConfig.sceneType = sceneType;
            return this;
        }

        /**
         * Keeps the caller's map itself, not a copy, so later edits to that map show through
         * getBizParams.
         */
        public Builder setBizParams(Map<String, String> bizParams) {
            locationConfig.bizParams = bizParams;
            return this;
        }

        public Builder setLocationPolicy(int policy) {
            locationConfig.locationPolicy = policy;
            return this;
        }

        public Builder setTimeout(long timeout) {
            locationConfig.timeout = timeout;
            return this;
        }

        @Deprecated
        public Builder setLocationCallback(LocationCallback locationCallback) {
            locationConfig.locationCallback = locationCallback;
            return this;
        }

        public Builder setQYLocationCallback(QYLocationCallback qyLocationCallback) {
            locationConfig.qyLocationCallback = qyLocationCallback;
            return this;
        }

        public LocationConfig build() {
            return locationConfig;
        }
    }
}
