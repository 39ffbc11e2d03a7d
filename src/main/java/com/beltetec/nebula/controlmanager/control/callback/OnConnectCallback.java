/*
 * Lists the connection events a listener receives: connect, disconnect, switch to 2D, USB and run
 * permission results, and the glasses type as an int.
 */
package com.beltetec.nebula.controlmanager.control.callback;

public interface OnConnectCallback {
    void onConnect();
    void onDisconnect();
    void onHardwareTo2D();
    void onUSBPermission(String message,boolean isSuccess);
    void onRunPermission(boolean isSuccess,String message);
    void onGlassesType(int deviceName);
}
