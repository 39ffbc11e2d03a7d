// Stand-in for usb-serial-for-android's driver (not served by the registries here): one attached
// device and its serial port.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

public class UsbSerialDriver {

    private final UsbDevice device;
    private final UsbSerialPort port;

    UsbSerialDriver(UsbDevice device, UsbSerialPort port) {
        this.device = device;
        this.port = port;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }
}
