/*
 * Holds the app's privacy checker in a volatile field and answers granted when none is set.
 */
package org.velreren.android.pingback.internal;

import org.velreren.android.pingback.privacy.PrivacyChecker;

/**
 * The app's privacy checker; without one, privacy counts as granted.
 */
public final class PrivacyCheckerUtils {
    private static volatile PrivacyChecker sChecker;

    private PrivacyCheckerUtils() {
    }

    public static void setPrivacyChecker(PrivacyChecker checker) {
        sChecker = checker;
    }

    public static boolean isPrivacyGranted() {
        // Read once into a local, so a concurrent set to null between the check and the call
        // cannot throw.
        PrivacyChecker checker = sChecker;
        return checker == null || checker.isPrivacyGranted();
    }
}
