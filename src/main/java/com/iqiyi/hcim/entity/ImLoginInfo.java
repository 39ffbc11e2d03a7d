/*
 * Holds one login's credentials: account, token and login type are fixed at construction, while
 * client version, extra JSON and options are optional and are set afterwards through their
 * setters.
 */
package com.iqiyi.hcim.entity;

/** Account and token of a login, with the client version and the extra JSON sent along. */
public class ImLoginInfo {

    /**
     * The constants are lowercase, so their name() gives lowercase text such as "manual".
     */
    public enum LoginType {
        manual,
        auto,
        other,
    }

    /** Login options; fields left at 0 or null are not sent. */
    public static class Option {
        public int anonymous;
        public String app;
        public int multiterminal;
    }

    private final String account;
    private final String token;
    private final LoginType loginType;
    /**
     * These three start as null and stay null unless their setters are called, so anyone reading
     * them must allow for null.
     */
    private String clientVersion;
    private String extra;
    private Option option;

    public ImLoginInfo(String account, String token, LoginType loginType) {
        this.account = account;
        this.token = token;
        this.loginType = loginType;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Option getOption() {
        return option;
    }

    public void setOption(Option option) {
        this.option = option;
    }
}
