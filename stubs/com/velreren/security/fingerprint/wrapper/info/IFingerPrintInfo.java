// Stand-in for the device-fingerprint (dfp) SDK, which can't be had here: what the host tells the
// SDK about the device and the user.
package com.velreren.security.fingerprint.wrapper.info;

import android.content.Context;

import com.velreren.security.fingerprint.constants.DfpServerUrlEnum;

public interface IFingerPrintInfo {
    String getDeviceId(Context context);

    String getAuthCookie();

    String getOaid(Context context);

    String getIqid(Context context);

    String getUserId();

    boolean isTv();

    DfpServerUrlEnum getServerUrl();
}
