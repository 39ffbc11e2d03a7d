package org.velreren.android.pingback.params;

/**
 * A global parameter whose value is asked for when a pingback is sent.
 */
public interface StringParamGetter {
    String getValue();
}
