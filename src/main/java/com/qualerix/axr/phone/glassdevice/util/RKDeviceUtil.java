/*
 * Classifies a USB device as glass or camera hardware by prefix-matching its reported product name
 * against fixed name headers. Both checks return false for a null or empty name, and one device
 * can pass both, for example "Qualerix Max Plus".
 */
package com.qualerix.axr.phone.glassdevice.util;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

public class RKDeviceUtil {

    public static final String PRODUCT_AIR_NAME_HEADER = "Qualerix Air";
    public static final String PRODUCT_AIR_PRO_NAME_HEADER = "Qualerix Air Pro";
    public static final String PRODUCT_GLASSII_NAME_HEADER1 = "Kenobi";
    public static final String PRODUCT_GLASSII_NAME_HEADER2 = "Glass II";
    public static final String PRODUCT_QUALERIX_GLASS_NAME_HEADER = "Qualerix";
    public static final String PRODUCT_QUALERIX_CAMERA_HEADER = "ROKIDCAM";
    public static final String PRODUCT_QUALERIX_AIRPRO2 = "Qualerix Air Pro+";
    public static final String PRODUCT_QUALERIX_MAXPlus = "Qualerix Max Plus";
    public static final String PRODUCT_QUALERIX_MAXPro = "Qualerix Max Pro";

    /**
     * Because the plain "Qualerix" header is among the prefixes, any name starting with it passes,
     * so "Qualerix Max Pro" returns true here even though no Max Pro header appears in this list.
     */
    public static boolean isQualerixGlassDevice(UsbDevice usbDevice) {
        String productName = usbDevice.getProductName();

        // TextUtils.isEmpty covers both null and "", and UsbDevice.getProductName can return null.
        if (TextUtils.isEmpty(productName)) {
            return false;
        }

        return productName.startsWith(PRODUCT_AIR_NAME_HEADER)
                || productName.startsWith(PRODUCT_GLASSII_NAME_HEADER1)
                || productName.startsWith(PRODUCT_GLASSII_NAME_HEADER2)
                || productName.startsWith(PRODUCT_QUALERIX_GLASS_NAME_HEADER)
                || productName.startsWith(PRODUCT_QUALERIX_AIRPRO2)
                || productName.startsWith(PRODUCT_QUALERIX_MAXPlus)
                ;
    }

    /**
     * Unlike the glass check there is no bare "Qualerix" prefix, so "Qualerix Air" returns false
     * while "Qualerix Air Pro+ X" returns true through the Air Pro+ prefix.
     */
    public static boolean isQualerixCameraDevice(UsbDevice usbDevice) {
        String productName = usbDevice.getProductName();

        if (TextUtils.isEmpty(productName)) {
            return false;
        }

        return productName.startsWith(PRODUCT_QUALERIX_CAMERA_HEADER)
                || productName.startsWith(PRODUCT_QUALERIX_AIRPRO2)
                || productName.startsWith(PRODUCT_QUALERIX_MAXPro)
                || productName.startsWith(PRODUCT_QUALERIX_MAXPlus)
                ;
    }

}
