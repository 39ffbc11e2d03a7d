/*
 * Contract for glasses polled over USB: startPolling scans devices and reports through an
 * IPermissionResult, which setIPermissionResult can replace.
 */
package com.beltetec.nebula.controlmanager.control.glasses;

public interface IGlasses {
    void setIPermissionResult(IPermissionResult iPermissionResult);
    void startPolling();

    interface IPermissionResult{
        void onConnect(boolean isConnect);
        void onUSBPermission(String message,boolean isSuccess);

    }
}
