package com.qualerix.glasssdk2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libGlassSDK (the glass's native control library), registered in
 * robolectric.properties. Its other natives give Robolectric's defaults; this one keeps the glass's
 * display mode, which the glass takes only while its control connection is open.
 */
@Implements(GlassSDK.class)
public class ShadowGlassSDK {

    private boolean open;
    private int displayMode;

    @Implementation
    protected boolean GlassControlNativeOpen(long handler, int fd) {
        open = true;
        return true;
    }

    @Implementation
    protected boolean GlassControlNativeClose(long handler) {
        open = false;
        return true;
    }

    @Implementation
    protected boolean GlassSetDisplayMode(long handler, int mode) {
        if (open) {
            displayMode = mode;
        }
        return open;
    }

    @Implementation
    protected int GetDisplayMode(long handler) {
        return displayMode;
    }
}
