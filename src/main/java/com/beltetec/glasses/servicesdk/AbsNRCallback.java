/*
 * Abstract base for Control.INRControlCallback that supplies empty client-count, glasses-action
 * and glasses-event handlers, so subclasses override only what they need; onServiceMethodError
 * only logs the method id.
 */
package com.beltetec.glasses.servicesdk;

import com.beltetec.glasses.api.Control;
import com.beltetec.logcontrol.LogControl;

public abstract class AbsNRCallback implements Control.INRControlCallback{
    @Override
    public void onClientCountChanged(int newCount, int oldCount) {

    }

    @Override
    public void onGlassesAction(int group, int action, int value, long timestamp) {

    }

    public void onServiceMethodError(int methodId){
        LogControl.d(methodId);
    }

    @Override
    public void onGlassesEvent(int state, int displayState, int millisecond, int one, int two, byte[] three) {

    }

}
