/*
 * Values the host app sends with passport requests, read through these getters. getGPSInfo returns
 * an androidx Pair, and getNetworkSecurityParams returns a string map.
 */
package com.iqiyi.passportsdk.external;

import androidx.core.util.Pair;

import java.util.Map;

/**
 * Values of the host app sent with passport requests.
 */
public interface IContext {
    String getDfp();

    String getLang();

    String getApp_lm();

    Map<String, String> getNetworkSecurityParams();

    Pair<String, String> getGPSInfo();

    String getAgentType();

    String getAgentTypeForH5();

    String getPingbackPlatform();

    String getPtid();

    String getRSAModulus();

    String getUnionApp();
}
