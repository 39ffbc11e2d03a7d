package com.velreren.baselib.privacy.model;

/**
 * What a cached privacy value keeps beside the value: the system method and permission it is read
 * with, whether it takes an input, its interval level (PrivacyApi), its value strategy
 * (StrategyConstant.ValueStrategy), when it was read and how often it was asked for.
 */
public class CacheCommon {
    protected int intervalLevel;
    protected int valueStrategy;
    protected int callNumber;
    protected String methodName;
    protected String permission;
    protected boolean hasInputParams;
    protected boolean readWithPermission;
    protected long timeStamp;
}
