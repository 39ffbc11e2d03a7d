// Stand-in for usb-serial-for-android's prober (not served by the registries here): it finds the
// attached devices with a CDC data interface, the kind of serial port the glass offers.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {

    private static final UsbSerialProber defaultProber = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return defaultProber;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface data = device.getInterface(i);
                if (data.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                    drivers.add(new UsbSerialDriver(device, new UsbSerialPort(data)));
                    break;
                }
            }
        }
        return drivers;
    }
}
