/*
 * Keeps each global parameter as a fixed String or a StringParamGetter and resolves them into a
 * new map on every getGlobalParameters call.
 */
package org.velreren.android.pingback.context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.android.pingback.params.StringParamGetter;

/**
 * The global parameters of a manager: fixed values, or getters asked when a pingback is sent.
 */
public class ParameterDelegate implements PingbackContext {
    /**
     * A ConcurrentHashMap lets put and remove run while another thread iterates, and it throws
     * NullPointerException for a null name or value.
     */
    private final Map<String, Object> mParameters = new ConcurrentHashMap<>();

    public void put(String name, Object valueOrGetter) {
        mParameters.put(name, valueOrGetter);
    }

    public void remove(String name) {
        mParameters.remove(name);
    }

    @Override
    public Map<String, String> getGlobalParameters() {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
            Object value = entry.getValue();
            // A getter is asked each time, so its value is the one current when the map is built;
            // any value that is neither a getter nor a String fails the cast.
            values.put(entry.getKey(), value instanceof StringParamGetter
                    ? ((StringParamGetter) value).getValue() : (String) value);
        }
        return values;
    }
}
