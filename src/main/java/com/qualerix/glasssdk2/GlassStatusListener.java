package com.qualerix.glasssdk2;

/**
 * Told when the glass becomes usable and when it goes.
 */
public interface GlassStatusListener {
    void onConnect();

    void onDisconnect();
}
