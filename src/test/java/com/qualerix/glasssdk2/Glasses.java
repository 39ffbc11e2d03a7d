/*
 * Builds UsbDevice objects for tests by calling the platform's non-public UsbDevice constructor
 * through Robolectric reflection, varying only the product name and the serial number.
 */
package com.qualerix.glasssdk2;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * USB devices as the system hands them over, with the glass's vendor id 0x04d2.
 */
public final class Glasses {

    public static UsbDevice named(String productName, String serialNumber) {
        // Reflection picks the constructor by these exact parameter types in this order: path,
        // vendor id, product id, class, subclass, protocol, manufacturer, product, version,
        // configurations, serial reader, then five flags. A platform with another signature
        // therefore fails at run time. No configurations are given and all five flags are false.
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/004"),
                ClassParameter.from(int.class, 0x04d2), ClassParameter.from(int.class, 0x0162),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "Qualerix"), ClassParameter.from(String.class, productName),
                ClassParameter.from(String.class, "1.0"), ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Default() {
                    @Override
                    public String getSerial(String packageName) {
                        // The serial number is served through the reader whatever package asks for
                        // it.
                        return serialNumber;
                    }
                }),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }
}
