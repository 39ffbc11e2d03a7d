/*
 * Compares firmware version strings, picking the expected format from the device type reported by
 * DeviceUtil. A positive result means the first version is newer and a negative one means it is
 * older. A result of 0 means the versions are equal, the device is unrecognised or the input is
 * badly formed. CheckNewFirmware passes the new version first, so true means an upgrade.
 */
package com.qualerix.glasssdk2;

import android.hardware.usb.UsbDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GlassVersionUtil {
    private static final String TAG = "GlassVersionUtil";
    /**
     * 检查新版本是否比当前版本更新
     *
     * @param currentVersion 当前版本
     * @param newVersion     新版本
     */
    public static boolean CheckNewFirmware(UsbDevice usbDevice, String currentVersion, String newVersion) {
        // The arguments are swapped relative to this method's own order so that newVersion becomes
        // versionA. Malformed or unknown-device input yields 0 and therefore false.
        if(FirmwareVersionCompare(usbDevice,newVersion,currentVersion) > 0){
            return true;
        }
        return false;
    }

    public static int FirmwareVersionCompare(UsbDevice usbDevice,String versionA, String versionB){
        int result = 0;
        // A device matching neither check gets 0, so no version is ever reported newer for it.
        if(DeviceUtil.is9211(usbDevice)){
            return FwVersionCompareFor9211(versionA,versionB);
        }else if(DeviceUtil.isMCU(usbDevice)){
            return FwVersionCompareForMcu(versionA,versionB);
        }
        return result;
    }

    /**
     * Expects a one-character major part, a dot and a numeric minor part. For example, "1.12"
     * against "1.9" has equal majors and gives 12 - 9 = 3. Non-numeric parts throw
     * NumberFormatException to the caller.
     */
    private static int FwVersionCompareForMcu(String versionA, String versionB){
        int result = 0;
        if(versionA.length() < 3 || versionB.length() < 3){
            return result;
        }

        // Exactly one dot is required, so "1.2.3" splits into three parts and returns 0.
        if(versionA.split("\\.").length != 2 || versionB.split("\\.").length != 2){
            return result;
        }

        String HighA = versionA.substring(0,1);
        String HighB = versionB.substring(0,1);
        // The minor part starts at index 2, which assumes the major part is a single character.
        String LowA = versionA.substring(2,versionA.length());
        String LowB = versionB.substring(2,versionB.length());

        if(!HighA.equals(HighB)){
            result = Integer.parseInt(HighA) - Integer.parseInt(HighB);
        }else{
            result = Integer.parseInt(LowA) - Integer.parseInt(LowB);
        }
        return result;
    }

    /**
     * The expected format is three dot-separated numbers, an eight-character date and a
     * three-character build, joined by dashes. Fields are compared in that order and the first
     * difference decides.
     */
    private static int FwVersionCompareFor9211(String versionA, String versionB) {
        int result = 0;

        if(badFormatFor9211(versionA)){
            return result;
        }

        if(badFormatFor9211(versionB)){
            return result;
        }

        String[] verArrA = versionA.split("-");
        String[] verArrB = versionB.split("-");

        result = compareVersion(verArrA[0], verArrB[0]);
        if (result != 0) {
            return result;
        }

        // Reached only when the dotted version numbers are equal.
        result = compareDate(verArrA[1], verArrB[1]);
        if (result != 0) {
            return result;
        }

        // Build numbers are compared as numbers, so "005" against "012" gives 5 - 12 = -7.
        result = Integer.parseInt(verArrA[2]) - Integer.parseInt(verArrB[2]);
        return result;
    }

    private static int compareVersion(String versionA, String versionB) {
        String[] arr1 = versionA.split("\\.");
        String[] arr2 = versionB.split("\\.");

        // Missing parts count as 0, so "1.2" equals "1.2.0". Parts are compared as integers, so
        // "1.2.10" beats "1.2.9", and the result is -1, 0 or 1.
        int maxLen = Math.max(arr1.length, arr2.length);
        for (int i = 0; i < maxLen; i++) {
            int num1 = 0;
            int num2 = 0;
            if (i < arr1.length) {
                num1 = Integer.parseInt(arr1[i]);
            }
            if (i < arr2.length) {
                num2 = Integer.parseInt(arr2[i]);
            }
            int result = Integer.valueOf(num1).compareTo(Integer.valueOf(num2));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static int compareDate(String versionA, String versionB) {
        int result = 0;
        // A new formatter is made per call because SimpleDateFormat must not be shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date date1 = sdf.parse(versionA);
            Date date2 = sdf.parse(versionB);
            result = date1.compareTo(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks only part counts and lengths. Non-digit characters pass here and then fail in the
     * later parsing.
     */
    private static boolean badFormatFor9211(String version){

        String[] date = version.split("-");
        if(date.length != 3){
            return true;
        }

        String[] SubVersion = date[0].split("\\.");
        if(SubVersion.length != 3){
            return true;
        }

        if(date[1].length() != 8){
            return true;
        }

        if(date[2].length() != 3){
            return true;
        }
        return false;
    }

}
