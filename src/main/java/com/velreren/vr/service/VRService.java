package com.velreren.vr.service;

/**
 * Base of the services VRServiceManager hands out. status is -1 until initialize() sets it; 0 means
 * initialized.
 */
public abstract class VRService {

    protected int status = -1;

    public abstract int initialize(VRServiceCallback callback);
}
