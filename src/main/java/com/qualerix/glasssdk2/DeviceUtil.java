package com.qualerix.glasssdk2;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceUtil {
    public static final String PRODUCT_AIR_NAME_HEADER = "Qualerix Air";
    public static final String PRODUCT_AIR_PRO_NAME_HEADER = "Qualerix Air Pro";
    public static final String PRODUCT_GLASSII_NAME_HEADER1 = "Kenobi";
    public static final String PRODUCT_GLASSII_NAME_HEADER2 = "Glass II";
    public static final String PRODUCT_QUALERIX_GLASS_NAME_HEADER = "Qualerix";
    public static final String PRODUCT_QUALERIX_CAMERA_HEADER = "ROKIDCAM";
    public static final String PRODUCT_QUALERIX_AIRPRO2 = "Qualerix Air Pro+";
    public static final String PRODUCT_QUALERIX_MAXPLUS = "Qualerix Max Plus";
    public static final String PRODUCT_QUALERIX_MAXPro = "Qualerix Max Pro";
    public static final String PRODUCT_QUALERIX_MAX = "Qualerix Max";

    //以下值均为十进制 代表Rokid的vid和pid
    private static final int VENDOR_ID_QUALERIX_GLASS_MCU = 1155;
    private static final int PRODUCT_ID_QUALERIX_GLASS_MCU = 57105;

    private static final int VENDOR_ID_QUALERIX_GLASS_9211 = 1317;
    private static final int PRODUCT_ID_QUALERIX_GLASS_9211 = 42151;

    /**
     * The Air names use a prefix match, while Max and the first Glass II name need an exact match.
     * "Qualerix Air Pro+" would pass the prefix, so the is9211 check before it excludes that name.
     */
    public static boolean isMCU(UsbDevice usbDevice) {
        String productName = usbDevice.getProductName();

        if (TextUtils.isEmpty(productName)) {
            return false;
        }

        //a 9211 device is not an MCU device
        if (is9211(usbDevice)) {
            return false;
        }

        return productName.startsWith(PRODUCT_AIR_NAME_HEADER)
                || productName.startsWith(PRODUCT_AIR_PRO_NAME_HEADER)
                || productName.equals(PRODUCT_QUALERIX_MAX)
                || productName.equals(PRODUCT_GLASSII_NAME_HEADER1);
    }

    /**
     * Exact, case-sensitive match. A name with any suffix, such as "Qualerix Max Pro X", returns
     * false.
     */
    public static boolean is9211(UsbDevice usbDevice) {
        String productName = usbDevice.getProductName();

        if (TextUtils.isEmpty(productName)) {
            return false;
        }

        return productName.equals(DeviceUtil.PRODUCT_QUALERIX_AIRPRO2)
                || productName.equals(DeviceUtil.PRODUCT_QUALERIX_MAXPro)
                || productName.equals(DeviceUtil.PRODUCT_QUALERIX_MAXPLUS);
    }

    /**
     * True only when both ids equal a listed pair. Ids are compared as plain ints, matching the
     * decimal constants above.
     */
    public static boolean isSupportedDevice(int vendorId, int productId){
        //check whether it's qualerix supported devices
        Iterator iterSupportedDevices = getSupportedDevices().entrySet().iterator();
        while (iterSupportedDevices.hasNext()) {
            Map.Entry<Integer, int[]> entry = (Map.Entry<Integer, int[]>) iterSupportedDevices.next();

            int keyVid = entry.getKey();
            if (keyVid == vendorId) {
                for (int keyPid : entry.getValue()) {
                    if (keyPid == productId) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns a new mutable map on each call, in insertion order. Changes made by callers do not
     * affect later calls.
     */
    public static Map<Integer, int[]> getSupportedDevices(){
        Map<Integer, int[]> devices = new LinkedHashMap<>();
        // One product id array per vendor id. Adding a product for an existing vendor means
        // extending its array, because a second put would replace it.
        devices.put(VENDOR_ID_QUALERIX_GLASS_9211, new int[]{PRODUCT_ID_QUALERIX_GLASS_9211});
        devices.put(VENDOR_ID_QUALERIX_GLASS_MCU, new int[]{PRODUCT_ID_QUALERIX_GLASS_MCU});
        return devices;
    }
}
