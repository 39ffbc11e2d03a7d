// Stand-in for the device-fingerprint (dfp) SDK, which can't be had here: the SDK's settings.
package com.velreren.security.fingerprint.wrapper;

import com.velreren.security.fingerprint.wrapper.info.IFingerPrintInfo;

public final class FpConfigure {
    private final IFingerPrintInfo deviceInfo;

    private FpConfigure(IFingerPrintInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public IFingerPrintInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static final class Builder {
        private IFingerPrintInfo deviceInfo;

        public Builder fpDeviceInfo(IFingerPrintInfo info) {
            deviceInfo = info;
            return this;
        }

        public FpConfigure build() {
            return new FpConfigure(deviceInfo);
        }
    }
}
