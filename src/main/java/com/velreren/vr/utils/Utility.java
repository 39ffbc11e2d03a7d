/*
 * Gathers device identifiers (IMSI, Android ID, a MAC value) and builds device IDs from them, plus
 * one from SecIQ, logging each result. Lookups cache their value in static fields only once it is
 * non-empty, so a failed lookup is retried on the next call. Telephony reads are gated by
 * PermissionUtil and yield an empty string when there is no context or no READ_PHONE_STATE grant.
 */
package com.velreren.vr.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;

import java.io.Closeable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velreren.video.SecIQ;

public class Utility {

  private static String TAG = "vrservice.Utility";
  private static String mIMSI;
  private static String mIMEI = "";
  private static String mMacAddressOriginal;
  private static String mAndoirdId;

  private static String mOpenUDID;

  // 获取IMEI
  public static String getIMEI(final Context context) {
    return mIMEI;
  }

  public static String getIMSI(final Context context) {
    if (!TextUtils.isEmpty(mIMSI))
      return mIMSI;
    return mIMSI = getTelephonySubscriberId(context);
  }

  private static String getTelephonyDeviceId(Context context) {
    if (context != null) {
      if (PermissionUtil.hasSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE))
        return getTelephonyManager(context).getDeviceId();
    }
    return "";
  }

  private static String getTelephonySubscriberId(Context context) {
    if (context != null) {
      if (PermissionUtil.hasSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE))
        return getTelephonyManager(context).getSubscriberId();
    }
    return "";
  }

  private static TelephonyManager getTelephonyManager(Context context) {
    return (TelephonyManager) context
            .getSystemService(Context.TELEPHONY_SERVICE);
  }

  // 获取Mac地址
  public static String getMacAddress() {
    // An empty cached value does not short-circuit, so getMacAddressImpl is called again.
    if (!StringUtils.isEmpty(mMacAddressOriginal)) {
      return mMacAddressOriginal;
    }
    mMacAddressOriginal = getMacAddressImpl();
    return mMacAddressOriginal;
  }

  private static String getMacAddressImpl() {
    return "";
  }

  public static String getAndroidID() {
    if (!TextUtils.isEmpty(mAndoirdId)) {
      return mAndoirdId;
    }
    // ANDROID_ID is read through the application context's content resolver and logged, and a null
    // or empty result is not cached.
    mAndoirdId = Settings.Secure.getString(VRApplication.getInstance()
            .getApplicationContext()
            .getContentResolver(), Settings.Secure.ANDROID_ID);
    Logger.i(TAG, "mAndoirdId=" + mAndoirdId);
    return mAndoirdId;
  }

  /**
   * Builds "vr_" plus the MD5 of the lowercased MAC (or of "uu-00-00-00-00-00" when empty), then
   * "_" and a 13-digit millisecond timestamp.
   */
  public static String create_DeviceId() {
    String macAddress = getMacAddress();
    String currentTime = String.valueOf(System.currentTimeMillis());
    if (currentTime != null) {
      // 假如时间戳长度大于13,取13位即毫秒
      if (currentTime.length() > 13) {
        currentTime = currentTime.substring(0, 13);
      } else if (currentTime.length() < 13) {
        // 假如时间戳不够13位，补0
        StringBuffer sb = new StringBuffer(currentTime);
        // For example, a 12-digit value 123456789012 becomes 1234567890120.
        while (sb.length() < 13) {
          sb.append("0");
        }
        currentTime = sb.toString();
      }
    } else {
      currentTime = "0000000000000";
    }

    macAddress = StringUtils.isEmpty(macAddress) ? "UU-00-00-00-00-00" : macAddress;
    macAddress = MD5Utils.string2MD5(macAddress.toLowerCase());
    String deviceId = "vr_" + macAddress + "_" + currentTime;
    Logger.i(TAG, "create_DeviceId=" + deviceId);
    return deviceId;
  }

  public static String create_qyid() {
    String qiyiId = SecIQ.getQiyiId(VRApplication.getInstance());
    Logger.i(TAG, "create_qyid:qiyiId=" + qiyiId);
    return qiyiId;
  }

  public static String create_qyidv2() {
    VRApplication vrApplication = VRApplication.getInstance();
    final StringBuilder qyid = new StringBuilder();
    // On API 23 and above the IMEI segment is fixed to "0"; below it the cached IMEI is used, and
    // any empty segment is replaced by "0".
    String imei = (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? getIMEI(vrApplication) : "0");
    String androidid = getAndroidID();
    String mac = getMacAddress();
    // Non-hex characters in the MAC become "Z", so "aa:bb" turns into "aaZbb" before joining.
    mac = replaceNotHex(mac, "Z");
    imei = TextUtils.isEmpty(imei) ? "0" : imei;
    androidid = TextUtils.isEmpty(androidid) ? "0" : androidid;
    mac = TextUtils.isEmpty(mac) ? "0" : mac;
    qyid.append(imei).append("_").append(androidid).append("_").append(mac);
    // The joined string, for example "0_abc123_0" when the MAC is empty, is hashed and uppercased
    // into 32 hex characters.
    String qyidv2 = MD5Utils.string2MD5(qyid.toString()).toUpperCase();
    Logger.i(TAG, "create_qyid2:qyidv2=" + qyidv2);
    return qyidv2;
  }

  private static String replaceNotHex(String mac, String replacement) {
    if (TextUtils.isEmpty(mac))
      return "";
    Pattern p = Pattern.compile("[^0-9a-fA-F]");
    Matcher m = p.matcher(mac);
    mac = m.replaceAll(replacement);
    return mac;
  }

  /**
   * A null argument is ignored. Runtime exceptions from close() propagate, while checked ones such
   * as IOException are swallowed.
   */
  public static void closeQuietly(Closeable in) {
    if (in != null) {
      try {
        in.close();
      } catch (RuntimeException rethrown) {
        throw rethrown;
      } catch (Exception ignored) {
      }
    }
  }
}
