package org.velreren.android.pingback;

/**
 * Set by the app with PingbackManager.registerInitChecker: sets pingback up (with
 * PingbackManagerFactory.initPingbackManager) when it is first needed. May be called more than once.
 */
public interface InitChecker {
    void ensureInit();
}
