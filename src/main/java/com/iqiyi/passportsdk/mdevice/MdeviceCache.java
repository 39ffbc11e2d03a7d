package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.login.ScannerParser;

/**
 * The terminal whose QR code this phone scanned last, kept for the confirmation.
 */
public class MdeviceCache {
    private static final MdeviceCache INSTANCE = new MdeviceCache();
    private volatile ScannerParser.ScannedTerminal scannedTerminal;

    public static MdeviceCache get() {
        return INSTANCE;
    }

    public ScannerParser.ScannedTerminal getScannedTerminal() {
        return scannedTerminal;
    }

    public void setScannedTerminal(ScannerParser.ScannedTerminal scannedTerminal) {
        this.scannedTerminal = scannedTerminal;
    }
}
