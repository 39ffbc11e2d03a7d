/*
 * Declares one callback, onConnect, which takes no arguments.
 */
package com.beltetec.nebula.controlmanager.control.callback;

public interface IOtaFinishUsbCheckCallback {
    void onConnect();
}
