package com.qualerix.glasssdk2;

/**
 * Follows a firmware upgrade that GlassUpgrade prepares.
 */
public interface GlassUpgradeListener {
}
