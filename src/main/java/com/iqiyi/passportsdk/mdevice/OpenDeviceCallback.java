package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;

/**
 * Result of switching device protection on.
 */
public interface OpenDeviceCallback {
    void onOpenProtectSuccess();

    /** Too many devices are logged in; the list says which. */
    void onOverLimit(OnlineDeviceInfoNew devices);

    void onOpenProtectFailed(String msg);

    void onNetError();
}
