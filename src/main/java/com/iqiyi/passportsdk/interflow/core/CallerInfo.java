package com.iqiyi.passportsdk.interflow.core;

/**
 * An app allowed to log in through this one: its package, signature (MD5), lowest version and
 * agent type.
 */
public class CallerInfo {
    public String pkgName;
    public String sign;
    public String miniVersion;
    public String agentType;

    public CallerInfo(String pkgName, String sign, String miniVersion, String agentType) {
        this.pkgName = pkgName;
        this.sign = sign;
        this.miniVersion = miniVersion;
        this.agentType = agentType;
    }
}
