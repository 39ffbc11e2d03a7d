package com.velreren.baselib.privacy.model;

public interface ICacheCommon {

    /** Whether the value for this input (e.g. a package name) still has to be read. */
    boolean shouldRequestExtras(String key);
}
