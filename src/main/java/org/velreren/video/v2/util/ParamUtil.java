/*
 * Forwards each read to the provider set by setParamProvider, and turns a missing provider or a
 * null answer into "" or an empty map, so these methods never return null.
 */
package org.velreren.video.v2.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import org.velreren.video.v2.IParamProvider;

/**
 * The host's params, from the IParamProvider that DeviceId.init was given; "" (an empty map) while
 * there is none or it gives null.
 */
public class ParamUtil {
    /**
     * The field is volatile so that a provider set on one thread is seen on others. Each getter
     * copies it to a local first, so the null check and the call use the same provider.
     */
    private static volatile IParamProvider sProvider;

    public static void setParamProvider(IParamProvider provider) {
        sProvider = provider;
    }

    public static String getChannelKey() {
        IParamProvider provider = sProvider;
        return provider == null ? "" : nonNull(provider.getChannelKey());
    }

    public static String getOpenUdid(Context context) {
        IParamProvider provider = sProvider;
        return provider == null ? "" : nonNull(provider.getOpenUdid(context));
    }

    public static String getQiyiId(Context context) {
        IParamProvider provider = sProvider;
        return provider == null ? "" : nonNull(provider.getQiyiId(context));
    }

    public static String getQyidV2(Context context) {
        IParamProvider provider = sProvider;
        return provider == null ? "" : nonNull(provider.getQyIdV2(context));
    }

    /** A new map that the caller may change. */
    public static Map<String, String> getCommonParams(Context context) {
        IParamProvider provider = sProvider;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> given = provider == null ? null : provider.getCommonParams(context);
        if (given != null) {
            params.putAll(given);
        }
        return params;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
