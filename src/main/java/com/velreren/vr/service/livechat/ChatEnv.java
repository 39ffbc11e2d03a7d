/*
 * Holds chat settings that ChatService.SetEnv fills and both chat backends read.
 */
package com.velreren.vr.service.livechat;

public class ChatEnv {

    public String appKey;

    public String ppcSignKey;

    public String qishowSignKey;

    public String packageName;

    public String appVersion;

    public String qiyiVersion;

    public String agentType;

    public boolean debug;

    /**
     * Fixed app id, passed to the Ppc room manager's init.
     */
    public final short appId = 1000;
}
