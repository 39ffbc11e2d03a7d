// Stand-in for the device-fingerprint (dfp) SDK, which can't be had here: the dfp servers it may
// be pointed at. The stand-in contacts none (see FingerPrintManager).
package com.velreren.security.fingerprint.constants;

public enum DfpServerUrlEnum {
    DEFAULT
}
