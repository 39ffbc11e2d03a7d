/*
 * Gives OnConnectCallback implementers default handlers that only log the glasses type, the switch
 * to 2D, and the USB and run permission results. Subclasses must still supply onConnect and
 * onDisconnect.
 */
package com.beltetec.nebula.controlmanager.control.callback;

import com.beltetec.logcontrol.LogControl;

public abstract class AbstractConnectCallback implements OnConnectCallback{
    @Override
    public void onGlassesType(int currentGlassesType) {
        LogControl.d(currentGlassesType);
    }

    @Override
    public void onHardwareTo2D() {
        LogControl.d("onHardwareTo2D");

    }
    @Override
    public void onUSBPermission(final String message, final boolean isSuccess) {
        LogControl.d(message,isSuccess);

    }

    @Override
    public void onRunPermission(boolean isSuccess,String message) {
        LogControl.d(isSuccess,message);
    }


}
