package com.iqiyi.passportsdk.bean;

/**
 * Answer of the login environment check: risk level, the token of the verification to do and its
 * kind.
 */
public class CheckEnvResult {
    private int level;
    private String token;
    private int authType;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }
}
