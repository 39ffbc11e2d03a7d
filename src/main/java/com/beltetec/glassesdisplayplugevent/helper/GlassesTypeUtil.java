/*
 * Classifies attached USB devices as glasses models by matching vendor and product IDs against
 * fixed tables. Both checkGlassesType overloads try the ella table first and then the air-series
 * table, which itself falls back to one extra pair and then to isCustomGlasses. The no-argument
 * overload scans the system device list, using the context held by GlassesInitSetting's instance.
 * A further method reuses that scan to find vendor 0x3318 devices that no table recognized.
 */
package com.beltetec.glassesdisplayplugevent.helper;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.beltetec.glassesdisplayplugevent.GlassesInitSetting;
import com.beltetec.logcontrol.LogControl;

import java.util.HashMap;

public class GlassesTypeUtil {

    public static final String TAG = "GlassesTypeUtil";

    public static int checkGlassesType() {
        UsbManager mUsbManager = (UsbManager) GlassesInitSetting.getInstance().getContext().getSystemService(Context.USB_SERVICE);
        if (mUsbManager == null) {
            LogControl.d(TAG, "checkGlassesType:size mUsbManager == null");
            return GlassesType.NO_GLASSES;
        }
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        LogControl.d(TAG, "checkGlassesType deviceList:size= " + deviceList.size());
        if (deviceList.size() == 0) {
            return GlassesType.NO_GLASSES;
        }
        // Each non-ella device overwrites glassesType, so after a device that matches nothing the
        // value is back to NO_GLASSES and the scan goes on.
        int glassesType = GlassesType.NO_GLASSES;
        for (UsbDevice device : deviceList.values()) {
            if (device == null) {
                continue;
            }
            int vendorId = device.getVendorId();
            int productId = device.getProductId();
            LogControl.d(TAG, "checkGlassesType: vendorId = " + vendorId +
                    " ,productId= " + productId);
            // An ella match returns at once, while an air-series or custom match breaks out;
            // either way the first matching device in the map's iteration order decides the
            // result, and later devices are not examined.
            if ((glassesType = ellaGlassesType(device)) != GlassesType.NO_GLASSES) {
                LogControl.d("find ella glasses. type=", glassesType);
                return glassesType;
            }
            if ((glassesType = airSeriesGlassesType(device)) != GlassesType.NO_GLASSES) {
                LogControl.d("find air glasses. type=", glassesType);
                // air
                break;
            }
        }
        return glassesType;
    }

    /**
     * Classifies a single device, such as one carried by an attach or detach broadcast; null
     * yields NO_GLASSES.
     */
    public static int checkGlassesType(UsbDevice usbDevice) {
        if (usbDevice == null) {
            return GlassesType.NO_GLASSES;
        }
        int glassesType = GlassesType.NO_GLASSES;
        int vendorId = usbDevice.getVendorId();
        int productId = usbDevice.getProductId();
        LogControl.d(TAG, "checkGlassesType: vendorId = " + vendorId +
                " ,productId= " + productId);
        if ((glassesType = ellaGlassesType(usbDevice)) != GlassesType.NO_GLASSES) {
            LogControl.d("find ella glasses.");
            return glassesType;
        }
        if ((glassesType = airSeriesGlassesType(usbDevice)) != GlassesType.NO_GLASSES) {
            LogControl.d("find air glasses.");
            // air
        }
        return glassesType;
    }

    private static int ellaGlassesType(UsbDevice usbDevice) {
        int vendorId = usbDevice.getVendorId();
        int productId = usbDevice.getProductId();
        // Any of three vendor IDs combined with either of two product IDs counts; for example
        // vendor 0x0486 with product 0x573c gives ELLA_GLASSES (1).
        boolean isElla = (vendorId == 0x0483 || vendorId == 0x0486 || vendorId == 0x0482) && (productId == 0x5740 || productId == 0x573c);
        if (isElla){
            return GlassesType.ELLA_GLASSES;
        } else {
            return GlassesType.NO_GLASSES;
        }
    }

    private static int airSeriesGlassesType(UsbDevice usbDevice) {
        final int vendorId = usbDevice.getVendorId();
        final int productId = usbDevice.getProductId();
        boolean isAir = (vendorId == 0x3318);
        if (isAir) {
            // Product IDs come in consecutive pairs per model; for example vendor 0x3318 with
            // product 0x0425 or 0x0426 gives FLORA_GLASSES (5), and a 0x3318 product outside these
            // pairs falls through to the checks below.
            if (productId == 0x0431 || productId == 0x0432) {
                return GlassesType.P55_E_GLASSES;
            } else if (productId == 0x043d || productId == 0x043e) {
                return GlassesType.GS_GLASSES;
            } else if (productId == 0x0423 || productId == 0x0424) {
                return GlassesType.AIR_GLASSES;
            } else if (productId == 0x0425 || productId == 0x0426) {
                return GlassesType.FLORA_GLASSES;
            } else if (productId == 0x0427 || productId == 0x0428) {
                return GlassesType.P55_F_GLASSES;
            } else if (productId == 0x0435 || productId == 0x0436) {
                return GlassesType.Gina_GLASSES;
            } else if (productId == 0x0437 || productId == 0x0438) {
                return GlassesType.GF_GLASSES;
            }
        }
        // Decimal vendor 21315 with product 512 is also reported as FLORA_GLASSES.
        if (512 == productId && 21315 == vendorId) {
            return GlassesType.FLORA_GLASSES;
        }
        // 其他定制眼镜
        return isCustomGlasses(vendorId, productId);
    }

    /**
     * Returns true only when no table recognizes any attached device, yet some attached device has
     * vendor 0x3318, such as a 0x3318 product missing from the air-series pairs.
     */
    public static boolean isOtherXREALGlasses() {
        if (GlassesTypeUtil.checkGlassesType() != GlassesType.NO_GLASSES) {
            return false;
        }
        UsbManager mUsbManager = (UsbManager) GlassesInitSetting.getInstance().getContext().getSystemService(Context.USB_SERVICE);
        if (mUsbManager == null) {
            LogControl.d(TAG, "checkGlassesType:size mUsbManager == null");
            return false;
        }
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        LogControl.d(TAG, "checkGlassesType deviceList:size= " + deviceList.size());
        if (deviceList.isEmpty()) {
            return false;
        }
        for (UsbDevice device : deviceList.values()) {
            if (device == null) {
                continue;
            }
            int vendorId = device.getVendorId();
            int productId = device.getProductId();
            LogControl.d(TAG, "checkGlassesType: vendorId = " + vendorId +
                    " ,productId= " + productId);
            if (vendorId == 0x3318) {
                return true;
            }
        }
        return false;
    }

    /**
     * It returns a type code, not a boolean: vendor 0x109B with product 0x6002 or 0x6003 gives
     * VIDDA_GLASSES (1002), anything else NO_GLASSES.
     */
    public static int isCustomGlasses(final int vendorId, final int productId) {
        if (0x109B == vendorId && (0x6003 == productId || 0x6002 == productId)) {
            return GlassesType.VIDDA_GLASSES;
        }
        return GlassesType.NO_GLASSES;
    }

}
