package org.velreren.video.util;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TimeZone;

import org.velreren.video.security.MD5Util;

/**
 * Hardware facts of the device model, as text.
 */
public class HardwareUtil {

    /** Total RAM in bytes. */
    public static String getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return String.valueOf(info.totalMem);
    }

    /** MD5 of the names and vendors of all sensors, in the order the system lists them. */
    public static String getSensorsMd5(Context context) {
        StringBuilder sb = new StringBuilder();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (Sensor sensor : manager.getSensorList(Sensor.TYPE_ALL)) {
            sb.append(sensor.getName()).append(',').append(sensor.getVendor()).append(';');
        }
        return MD5Util.toMd5(sb.toString());
    }

    /** MD5 of /proc/cpuinfo; "" when it can't be read. */
    public static String getCpuInfoMd5() {
        try {
            return MD5Util.toMd5(new String(Files.readAllBytes(Paths.get("/proc/cpuinfo")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return "";
        }
    }

    /** "<width>x<height>" in pixels. */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getCpuHardware() {
        return Build.HARDWARE;
    }

    /** Total bytes of the app's external storage volume, or of its data volume without one. */
    public static String getTotalSdcard(Context context) {
        java.io.File dir = context.getExternalFilesDir(null);
        return String.valueOf(new StatFs((dir != null ? dir : context.getFilesDir()).getPath()).getTotalBytes());
    }

    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
