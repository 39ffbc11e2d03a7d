/*
 * Caches one PackageInfo result for a call, plus per-package results held as single-entry maps in
 * a list. getValue() returns the default when valueStrategy is 2 and the cached value otherwise.
 * getValue(pkgName) scans the list for the name. setValue(pkgName, value) either replaces an
 * existing entry or appends a new map. shouldRequestExtras reports whether a keyed call still
 * lacks a cached entry.
 */
package com.velreren.baselib.privacy.model;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.velreren.baselib.privacy.StrategyConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Cached PackageInfo value, with per-package extra values.
 */
public class CachePackageInfoModel extends CacheCommon implements ICacheCommon {

    private volatile PackageInfo value;
    /**
     * setValue(pkgName, value) updates an existing map before it appends one, so through that path
     * each package name appears in at most one map. Lookups scan the maps in insertion order.
     */
    private volatile List<Map<String, PackageInfo>> extrasValue = new ArrayList<>();
    /**
     * Returned by getValue() under strategy 2, and by getValue(pkgName) when no map holds the
     * name.
     */
    private volatile PackageInfo defaultValue;

    public CachePackageInfoModel(String methodName, String permission, boolean hasInputParams, int apiInterval, PackageInfo defValue) {
        super();
        this.intervalLevel = apiInterval;
        this.defaultValue = defValue;
        this.methodName = methodName;
        this.permission = permission;
        this.hasInputParams = hasInputParams;
    }

    public PackageInfo getValue() {
        if (DebugLog.isDebug()) {
            DebugLog.i("PrivacyApi", this);
        }
        // When valueStrategy is 2, defaultValue is returned even if setValue has stored a value.
        if (this.valueStrategy == 2) {
            return defaultValue;
        }
        return value;
    }

    public void setValue(PackageInfo value) {
        this.value = value;
    }

    public PackageInfo getValue(String pkgName) {
        if (DebugLog.isDebug()) {
            DebugLog.i("PrivacyApi", this);
        }
        // Null maps are skipped. A stored null PackageInfo is returned as null, because
        // containsKey is still true, so there is no fallback to the default.
        for (Map<String, PackageInfo> subExtraValue : extrasValue) {
            if (subExtraValue != null && subExtraValue.containsKey(pkgName)) {
                return subExtraValue.get(pkgName);
            }
        }
        return defaultValue;
    }

    public List<Map<String, PackageInfo>> getExtrasValue() {
        return extrasValue;
    }

    public void setValue(String pkgName, PackageInfo value) {
        // A null or empty name stores nothing.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        boolean hasPutted = false;
        for (Map<String, PackageInfo> sub : extrasValue) {
            if (sub.keySet().contains(pkgName)) {
                sub.put(pkgName, value);
                hasPutted = true;
                break;
            }
        }
        // A name seen for the first time gets its own map, created with capacity 1 since it holds
        // a single entry.
        if (!hasPutted) {
            Map<String, PackageInfo> map = new HashMap<>(1);
            map.put(pkgName, value);
            extrasValue.add(map);
        }
    }

    @Override
    public boolean shouldRequestExtras(String key) {
        // Calls made without input parameters, or with a null or empty key, never ask for extras.
        if (!hasInputParams || TextUtils.isEmpty(key)) {
            return false;
        }
        for (Map<String, PackageInfo> sub : extrasValue) {
            if (sub != null && sub.containsKey(key)) {
                return false;
            }
        }
        // The answer is true only when no map holds the key. For example, after setValue("a", x),
        // the key "a" gives false and "b" gives true, even if x is null.
        return true;
    }

    @Override
    public String toString() {
        return "[visit: " + methodName
                + "], valueStrategy=" + StrategyConstant.ValueStrategy.getStrategyDesc(valueStrategy)
                + ", hasInputParams=" + hasInputParams
                + ", value=" + value
                + ", extrasValue=" + extrasValue
                + ", defaultValue=" + defaultValue
                + ", intervalLevel=" + intervalLevel
                + ", timeStamp=" + timeStamp
                + ", callNumber=" + callNumber
                + ", readWithPermission=" + readWithPermission
                + ", permission=" + permission;
    }
}
