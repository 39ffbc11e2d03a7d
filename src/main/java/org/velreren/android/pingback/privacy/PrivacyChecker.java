package org.velreren.android.pingback.privacy;

/**
 * Set by the app (PingbackManager.registerPrivacyChecker): whether the user has agreed.
 */
public interface PrivacyChecker {
    boolean isPrivacyGranted();
}
