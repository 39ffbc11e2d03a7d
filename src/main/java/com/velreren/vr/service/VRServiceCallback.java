package com.velreren.vr.service;

/**
 * Told the status a service's initialize() ended with (0 = initialized).
 */
public interface VRServiceCallback {

    void onInitializeStatus(int status);
}
