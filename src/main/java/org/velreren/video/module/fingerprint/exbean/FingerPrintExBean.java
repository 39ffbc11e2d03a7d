package org.velreren.video.module.fingerprint.exbean;

import android.content.Context;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * A message to the fingerprint module; action 101 asks for the device fingerprint (dfp).
 */
public class FingerPrintExBean extends ModuleBean {
    public Context context;

    public FingerPrintExBean(int action) {
        mAction = action;
    }
}
