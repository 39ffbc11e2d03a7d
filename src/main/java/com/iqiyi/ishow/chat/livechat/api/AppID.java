/*
 * Tags each app variant with the agent-type string it reports, taken from the constants in Cons;
 * agentType() returns it.
 */
package com.iqiyi.ishow.chat.livechat.api;

public enum AppID {
    PLUGIN(AppID.Cons.PLUGIN_PLATFORM),
    APP(AppID.Cons.APP_PLATFORM);

    private String agentType;

    AppID(String agentType) {
        this.agentType = agentType;
    }

    public String agentType() {
        return agentType;
    }

    public static final class Cons {
        public static final String PLUGIN_PLATFORM = "5";
        public static final String APP_PLATFORM = "7";

        public static final String UGC = "3";
        public static final String PGC = "1";
    }
}
