package com.velreren.vr.service.player;

/**
 * The engine's listener for a new frame on a SurfaceTextureWrapper.
 */
public interface SurfaceTextureWrapperCallback {

    void onFrameAvailable();
}
