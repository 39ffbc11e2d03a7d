/*
 * Persists identifier-related values under the store name in SP_NAME, mirrored in two
 * ISharedPreference backends: cloud-issued IDs, OAID and GAID, certificate content, fetch times,
 * intervals and flags. Every save writes the primary prefHelper first and then backupHelper. Most
 * reads try the primary first and treat an empty string, a non-positive number or false as
 * missing. They then fall back to the backup and copy any value found there back into the primary,
 * so later reads stop at the primary. Certificate content lives instead in the big-string file
 * store keyed by package name, with backupHelper as its fallback. Both helpers are static, so
 * every caller shares the same two instances.
 */
package org.velreren.video.v2.util;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.baselib.privacy.PrivacyApi;
import com.velreren.baselib.privacy.ctx.Qyctx;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.io.sp.SPBigStringFileFactory;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.video.v2.sp.ISharedPreference;
import org.velreren.video.v2.sp.PropertiesImpl;
import org.velreren.video.v2.sp.SharedPreferenceImpl;

public class PrefUtil {

    private static final String TAG = "QyContext_IQSDK_PrefUtil";
    /**
     * Store name shared by every typed accessor here; only the V1 methods and the certificate's
     * big-string store use other names.
     */
    private static final String SP_NAME = "iqid_v2";
    private static final String KEY_CLOUD_IQID = "cloud_iqid";
    private static final String KEY_FAKE_QYID = "fake_qyid";
    private static final String KEY_CERT_CONTENT = "key_cert_content_";
    private static final String KEY_CURRENT_OAID_CERT_CRC = "key_current_oaid_cert_crc";
    private static final String KEY_PERSIS_FAKE_QYID = "persis_fake_qyid"; //额外备份的Qyid
    private static final String KEY_NEED_REFRESH_QYID = "fetch_need_refresh_qyid";
    private static final String KEY_FETCH_INTERVAL = "fetch_iqid_interval";
    private static final String KEY_FETCH_SEC_INTERVAL = "fetch_iqid_sec_interval";
    private static final String KEY_LAST_FETCH_TIME = "last_fetch_time";
    private static final String KEY_LAST_FETCH_OAID_CERT_TIME = "last_fetch_oaid_cert_time";
    private static final String KEY_OAID_INFO = "oem_oaid_info";
    private static final String KEY_GAID = "google_gaid";
    private static final String KEY_IQID_AID_CACHE = "fetch_iqid_aid";
    private static final String KEY_IS_FIRST_GET_OAID = "is_first_get_oaid";
    private static final String KEY_HUAWEI_OAID_DIRECT_ALLOWED = "key_huawei_oaid_direct_allowed";
    private static final String KEY_LAST_UPLOAD_OAID = "last_upload_oaid";
    private static final String KEY_OAID_SINGLE_UPLOAD_TIME = "oaid_single_upload_time";

    private static final int DEAULT_INTERVAL = 6;

    /**
     * Primary store; it can be replaced through setPreferenceHelper, and every accessor uses
     * whichever instance is set at call time.
     */
    private static ISharedPreference prefHelper = new SharedPreferenceImpl();
    /**
     * Mirror store written on every save and read when the primary has nothing; it has no setter,
     * so it stays the same instance even after the primary is swapped.
     */
    private static ISharedPreference backupHelper = new PropertiesImpl();

    /**
     * 替换主存储实现，传入null时忽略
     */
    public static void setPreferenceHelper(ISharedPreference helper) {
        if (helper != null) {
            // A new primary starts without the old values; getters with a fallback refill it
            // lazily from backupHelper on first read of each key.
            prefHelper = helper;
        }
    }

    /**
     * Same primary-then-backup read as the typed getters, but for any store name and key the
     * caller picks; when both stores are empty the result is "".
     */
    public static String getV1SpValue(Context context, String spName, String key) {
        String value = prefHelper.getString(context, spName, key, "");
        if (TextUtils.isEmpty(value)) {
            value = backupHelper.getString(context, spName, key, "");
            if (!TextUtils.isEmpty(value)) {
                prefHelper.putString(context, spName, key, value);
            }
        }
        return value;
    }

    /**
     * Writes both stores in the same order as the typed savers, so a later getV1SpValue finds the
     * value even if the primary loses it.
     */
    public static void putV1SpValue(Context context, String spName, String key, String value) {
        prefHelper.putString(context, spName, key, value);
        backupHelper.putString(context, spName, key, value);
    }

    /**
     * 获取cloud下发的iQID
     */
    public static String getCloudIQID(Context ctx) {
        // If the primary holds "" and the backup holds "abc", "abc" is returned and written into
        // the primary, so the next call returns at this line.
        String iqid = prefHelper.getString(ctx, SP_NAME, KEY_CLOUD_IQID, "");
        if (TextUtils.isEmpty(iqid)) {
            iqid = backupHelper.getString(ctx, SP_NAME, KEY_CLOUD_IQID, "");
            if (!TextUtils.isEmpty(iqid)) {
                prefHelper.putString(ctx, SP_NAME, KEY_CLOUD_IQID, iqid);
            }
        }
        return iqid;
    }

    /**
     * 保存cloud下发的iQID
     */
    public static void saveCloudIQID(Context ctx, String iqid) {
        prefHelper.putString(ctx, SP_NAME, KEY_CLOUD_IQID, iqid);
        backupHelper.putString(ctx, SP_NAME, KEY_CLOUD_IQID, iqid);
    }

    /**
     * 获取cloud下发的fake Qyid
     */
    public static String getFakeQyid(Context ctx) {
        String fakeQyid = prefHelper.getString(ctx, SP_NAME, KEY_FAKE_QYID, "");
        if (TextUtils.isEmpty(fakeQyid)) {
            fakeQyid = backupHelper.getString(ctx, SP_NAME, KEY_FAKE_QYID, "");
            if (!TextUtils.isEmpty(fakeQyid)) {
                prefHelper.putString(ctx, SP_NAME, KEY_FAKE_QYID, fakeQyid);
            }
        }
        return fakeQyid;
    }

    /**
     * 保存cloud下发的fake Qyid
     */
    public static void saveFakeQyid(Context ctx, String fakeQyid) {
        // An empty fakeQyid still overwrites the main key in both stores but skips the extra copy
        // below, so getPersisFakeQyid keeps returning the last non-empty value.
        prefHelper.putString(ctx, SP_NAME, KEY_FAKE_QYID, fakeQyid);
        backupHelper.putString(ctx, SP_NAME, KEY_FAKE_QYID, fakeQyid);
        if (!TextUtils.isEmpty(fakeQyid)) {
            savePersisFakeQyid(ctx, fakeQyid); //额外备份一份Qyid
        }
    }

    //保存一份额外的Qyid备份
    private static void savePersisFakeQyid(Context ctx, String fakeQyid) {
        prefHelper.putString(ctx, SP_NAME, KEY_PERSIS_FAKE_QYID, fakeQyid);
        backupHelper.putString(ctx, SP_NAME, KEY_PERSIS_FAKE_QYID, fakeQyid);
    }

    //获取额外备份的Qyid
    public static String getPersisFakeQyid(Context ctx) {
        // Same read path as getFakeQyid, but on the separate key that only non-empty saves update.
        String fakeQyid = prefHelper.getString(ctx, SP_NAME, KEY_PERSIS_FAKE_QYID, "");
        if (TextUtils.isEmpty(fakeQyid)) {
            fakeQyid = backupHelper.getString(ctx, SP_NAME, KEY_PERSIS_FAKE_QYID, "");
            if (!TextUtils.isEmpty(fakeQyid)) {
                prefHelper.putString(ctx, SP_NAME, KEY_PERSIS_FAKE_QYID, fakeQyid);
            }
        }
        return fakeQyid;
    }

    /**
     * 获取证书内容
     */
    public static String getCertContent(Context ctx) {
        try {
            // Key is the prefix joined with the package name, so each app package keeps its own
            // certificate entry.
            String key = KEY_CERT_CONTENT + ctx.getPackageName();
            String cert = SPBigStringFileFactory.getInstance(ctx).getKeySync(key, "");
            if (DebugLog.isDebug()) {
                DebugLog.i(TAG, "getCertContent#bigSP:", cert);
            }
            if (TextUtils.isEmpty(cert)) {
                //let`s fallback
                cert = backupHelper.getString(ctx, SP_NAME, key, "");
            }
            return cert;
        } catch (Throwable e) {
            // Any failure, including one in the backup read, ends in the empty string returned
            // below.
            ExceptionUtils.printStackTrace(e);
        }
        return "";
    }

    /**
     * 保存证书内容
     */
    public static void saveCertContent(Context ctx, String content) {
        try {
            String key = KEY_CERT_CONTENT + ctx.getPackageName();
            // Both writes share one try block: if the big-string write throws, backupHelper isn't
            // written for this call.
            SPBigStringFileFactory.getInstance(ctx).addKeySync(key, content);
            backupHelper.putString(ctx, SP_NAME, key, content);
        } catch (Throwable e) {
            ExceptionUtils.printStackTrace(e);
        }
    }

    /**
     * 上次获取证书时间
     */
    public static long getLastFetchOaidCertTime(Context ctx) {
        // The default of -1 and the <= 0 test make 0 and negative times count as missing; when
        // neither store has a positive value the backup's result, -1 if absent, is returned.
        long time = prefHelper.getLong(ctx, SP_NAME, KEY_LAST_FETCH_OAID_CERT_TIME, -1);
        if (time <= 0) {
            time = backupHelper.getLong(ctx, SP_NAME, KEY_LAST_FETCH_OAID_CERT_TIME, -1);
            if (time > 0) {
                prefHelper.putLong(ctx, SP_NAME, KEY_LAST_FETCH_OAID_CERT_TIME, time);
            }
        }
        return time;
    }

    /**
     * 保存获取证书的时间
     */
    public static void saveLastFetchOaidCertTime(Context ctx, long time) {
        // Written to both stores so getLastFetchOaidCertTime can recover it after the primary
        // loses it.
        prefHelper.putLong(ctx, SP_NAME, KEY_LAST_FETCH_OAID_CERT_TIME, time);
        backupHelper.putLong(ctx, SP_NAME, KEY_LAST_FETCH_OAID_CERT_TIME, time);
    }

    /**
     * 保存上次上传的OAID
     */
    public static void saveLastUploadOaid(Context ctx, String oaid) {
        prefHelper.putString(ctx, SP_NAME, KEY_LAST_UPLOAD_OAID, oaid);
        backupHelper.putString(ctx, SP_NAME, KEY_LAST_UPLOAD_OAID, oaid);
    }

    /**
     * 获取上次上传的OAID
     */
    public static String getLastUploadOaid(Context ctx) {
        String lastOaid = prefHelper.getString(ctx, SP_NAME, KEY_LAST_UPLOAD_OAID, "");
        if (TextUtils.isEmpty(lastOaid)) {
            lastOaid = backupHelper.getString(ctx, SP_NAME, KEY_LAST_UPLOAD_OAID, "");
            if (!TextUtils.isEmpty(lastOaid)) {
                prefHelper.putString(ctx, SP_NAME, KEY_LAST_UPLOAD_OAID, lastOaid);
            }
        }
        return lastOaid;
    }

    /**
     * 保存OAID单独上传的时间
     */
    public static void saveOaidSingleUploadTime(Context ctx, long time) {
        prefHelper.putLong(ctx, SP_NAME, KEY_OAID_SINGLE_UPLOAD_TIME, time);
        backupHelper.putLong(ctx, SP_NAME, KEY_OAID_SINGLE_UPLOAD_TIME, time);
    }
    /**
     * 获取OAID单独上传的时间
     */
    public static long getOaidSingleUploadTime(Context ctx) {
        // Same fallback as getLastFetchOaidCertTime: e.g. primary -1 and backup 5000 returns 5000
        // and stores 5000 in the primary.
        long time = prefHelper.getLong(ctx, SP_NAME, KEY_OAID_SINGLE_UPLOAD_TIME, -1);
        if (time <= 0) {
            time = backupHelper.getLong(ctx, SP_NAME, KEY_OAID_SINGLE_UPLOAD_TIME, -1);
            if (time > 0) {
                prefHelper.putLong(ctx, SP_NAME, KEY_OAID_SINGLE_UPLOAD_TIME, time);
            }
        }
        return time;
    }

    /**
     * 获取当前OAID证书的CRC，仅读取主存储
     */
    public static String getCurrentOaidCertFromHost(Context ctx) {
        // No backup fallback here, so a value lost from the primary reads as "".
        return prefHelper.getString(ctx, SP_NAME, KEY_CURRENT_OAID_CERT_CRC, "");
    }

    /**
     * 获取上次拉取时间
     */
    public static long getLastFetchTime(Context ctx) {
        // Non-positive counts as missing; the result is -1 when neither store has the key.
        long time = prefHelper.getLong(ctx, SP_NAME, KEY_LAST_FETCH_TIME, -1);
        if (time <= 0) {
            time = backupHelper.getLong(ctx, SP_NAME, KEY_LAST_FETCH_TIME, -1);
            if (time > 0) {
                prefHelper.putLong(ctx, SP_NAME, KEY_LAST_FETCH_TIME, time);
            }
        }
        return time;
    }

    /**
     * 保存拉取时间
     */
    public static void saveLastFetchTime(Context ctx, long time) {
        prefHelper.putLong(ctx, SP_NAME, KEY_LAST_FETCH_TIME, time);
        backupHelper.putLong(ctx, SP_NAME, KEY_LAST_FETCH_TIME, time);
    }

    /*
     * 判断保存的AID与当前AID是否不同，未保存过AID时返回false
     */
    public static boolean isFetchAidChange(Context ctx) {
        // Stays false when neither store holds a value, so a device with nothing saved reports no
        // change.
        boolean changed = false;
        String aidMd5 = prefHelper.getString(ctx, SP_NAME, KEY_IQID_AID_CACHE, "");
        if (TextUtils.isEmpty(aidMd5)) {
            aidMd5 = backupHelper.getString(ctx, SP_NAME, KEY_IQID_AID_CACHE, "");
            if (!TextUtils.isEmpty(aidMd5)) {
                prefHelper.putString(ctx, SP_NAME, KEY_IQID_AID_CACHE, aidMd5);
            }
        }
        if (!TextUtils.isEmpty(aidMd5)) {
            // The stored string goes through Qyctx.dcX, the counterpart of the Qyctx.ecX step in
            // saveFetchAid, and is then compared with PrivacyApi.getPhAndId using
            // TextUtils.equals, which also counts two nulls as equal.
            aidMd5 = Qyctx.dcX(ctx, aidMd5); //decrypt
            String aid = PrivacyApi.getPhAndId(ctx);
            if (!TextUtils.equals(aidMd5, aid)) {
                changed = true;
            }
            if (DebugLog.isDebug()) {
                DebugLog.i(TAG, "isFetchAidChange:true,", aidMd5, ",", aid);
            }
        }
        return changed;
    }

    public static void saveFetchAid(Context ctx, String aid) {
        // Nothing is stored when Qyctx.ecX gives an empty result, so any earlier saved value stays
        // in place.
        String encryptedAid = Qyctx.ecX(ctx, aid); //encrypt

        if (!TextUtils.isEmpty(encryptedAid)) {
            prefHelper.putString(ctx, SP_NAME, KEY_IQID_AID_CACHE, encryptedAid);
            backupHelper.putString(ctx, SP_NAME, KEY_IQID_AID_CACHE, encryptedAid);

            if (DebugLog.isDebug()) {
                DebugLog.i(TAG, "saveFetchAid:", aid);
            }
        }
    }

    /**
     * 是否需要从云端刷新QYID，保存的值为1时需要刷新
     */
    public static boolean isNeedRefreshQyidFromCloud(Context ctx) {
        // Only exactly 1 means refresh: a stored 2 is positive, skips the backup and returns
        // false; primary 0 with backup 1 restores 1 and returns true.
        int result = prefHelper.getInt(ctx, SP_NAME, KEY_NEED_REFRESH_QYID, 0);
        if (result <= 0) {
            result = backupHelper.getInt(ctx, SP_NAME, KEY_NEED_REFRESH_QYID, 0);
            if (result > 0) {
                prefHelper.putInt(ctx, SP_NAME, KEY_NEED_REFRESH_QYID, result);
            }
        }
        return result == 1;
    }

    /**
     * 保存是否需要从云端刷新QYID的标记
     */
    public static void saveNeedRefreshQyidFromCloud(Context ctx, int needRefresh) {
        // Writing 0 to both stores clears the flag, so the fallback in isNeedRefreshQyidFromCloud
        // finds 0 there too and returns false.
        prefHelper.putInt(ctx, SP_NAME, KEY_NEED_REFRESH_QYID, needRefresh);
        backupHelper.putInt(ctx, SP_NAME, KEY_NEED_REFRESH_QYID, needRefresh);
    }

    /**
     * 获取服务端下发的拉取时间间隔（秒），未设置时返回0
     */
    public static int getFetchTimeInterval(Context ctx) {
        // Reads KEY_FETCH_SEC_INTERVAL, the same key saveFetchTimeInterval writes.
        int interval = prefHelper.getInt(ctx, SP_NAME, KEY_FETCH_SEC_INTERVAL, 0);
        if (interval <= 0) {
            interval = backupHelper.getInt(ctx, SP_NAME, KEY_FETCH_SEC_INTERVAL, 0);
            if (interval > 0) {
                prefHelper.putInt(ctx, SP_NAME, KEY_FETCH_SEC_INTERVAL, interval);
            }
        }
        // A negative backup value is clamped here, e.g. -5 becomes 0, so callers only see 0 or a
        // positive interval.
        return interval > 0 ? interval : 0;
    }

    /**
     * 保存设备下发再次拉取设备ID的时间间隔
     */
    public static void saveFetchTimeInterval(Context ctx, int interval) {
        prefHelper.putInt(ctx, SP_NAME, KEY_FETCH_SEC_INTERVAL, interval);
        backupHelper.putInt(ctx, SP_NAME, KEY_FETCH_SEC_INTERVAL, interval);
    }

    /**
     * 获取gaid
     */
    public static String getGaid(Context ctx) {
        // Empty means missing here, so a GAID saved as "" in the primary still lets the backup's
        // value through.
        String gaid = prefHelper.getString(ctx, SP_NAME, KEY_GAID, "");
        if (TextUtils.isEmpty(gaid)) {
            gaid = backupHelper.getString(ctx, SP_NAME, KEY_GAID, "");
            if (!TextUtils.isEmpty(gaid)) {
                prefHelper.putString(ctx, SP_NAME, KEY_GAID, gaid);
            }
        }
        return gaid;
    }

    /**
     * 保存gaid
     */
    public static void saveGaid(Context ctx, String gaid) {
        prefHelper.putString(ctx, SP_NAME, KEY_GAID, gaid);
        backupHelper.putString(ctx, SP_NAME, KEY_GAID, gaid);
    }

    /**
     * 获取oaid
     */
    public static String getOaid(Context ctx) {
        String oaid = prefHelper.getString(ctx, SP_NAME, KEY_OAID_INFO, "");
        if (TextUtils.isEmpty(oaid)) {
            oaid = backupHelper.getString(ctx, SP_NAME, KEY_OAID_INFO, "");
            if (!TextUtils.isEmpty(oaid)) {
                prefHelper.putString(ctx, SP_NAME, KEY_OAID_INFO, oaid);
            }
        }
        return oaid;
    }

    /**
     * 保存oaid
     */
    public static void saveOaid(Context ctx, String oaid) {
        // The value is written as given, so saving "" empties both copies and getOaid then returns
        // "".
        prefHelper.putString(ctx, SP_NAME, KEY_OAID_INFO, oaid);
        backupHelper.putString(ctx, SP_NAME, KEY_OAID_INFO, oaid);
    }

    /**
     * iQID SDK 是否第一次获取OAID
     */
    public static boolean isFirstGetOaid(Context ctx) {
        String isGetOaid = prefHelper.getString(ctx, SP_NAME, KEY_IS_FIRST_GET_OAID, "");
        if (TextUtils.isEmpty(isGetOaid)) {
            isGetOaid = backupHelper.getString(ctx, SP_NAME, KEY_IS_FIRST_GET_OAID, "");
            if (!TextUtils.isEmpty(isGetOaid)) {
                prefHelper.putString(ctx, SP_NAME, KEY_IS_FIRST_GET_OAID, isGetOaid);
            }
        }
        // The flag is stored as a string, so any value other than "2", including "" when nothing
        // is saved, means first time.
        return !"2".equals(isGetOaid);
    }

    /**
     * 标记已经获取过OAID
     */
    public static void setNotFirstGetOaid(Context ctx) {
        // Writes the one value isFirstGetOaid checks for, in both stores, so the flag survives
        // loss of the primary.
        prefHelper.putString(ctx, SP_NAME, KEY_IS_FIRST_GET_OAID, "2");
        backupHelper.putString(ctx, SP_NAME, KEY_IS_FIRST_GET_OAID, "2");
    }

    public static boolean getHuaweiOaidAllowed(Context ctx) {
        // false also marks a missing value, so a primary false with a backup true returns true and
        // rewrites the primary to true.
        boolean hasAllowed = prefHelper.getBoolean(ctx, SP_NAME, KEY_HUAWEI_OAID_DIRECT_ALLOWED, false);
        if (!hasAllowed) {
            hasAllowed = backupHelper.getBoolean(ctx, SP_NAME, KEY_HUAWEI_OAID_DIRECT_ALLOWED, false);
            if (hasAllowed) {
                prefHelper.putBoolean(ctx, SP_NAME, KEY_HUAWEI_OAID_DIRECT_ALLOWED, true);
            }
        }
        return hasAllowed;
    }

    public static void saveHuaweiOaidAllowed(Context ctx, boolean hasAllowed) {
        // Only saving false to both stores lets getHuaweiOaidAllowed return false again once true
        // was stored.
        prefHelper.putBoolean(ctx, SP_NAME, KEY_HUAWEI_OAID_DIRECT_ALLOWED, hasAllowed);
        backupHelper.putBoolean(ctx, SP_NAME, KEY_HUAWEI_OAID_DIRECT_ALLOWED, hasAllowed);
    }

    public static void clearAllCache(Context context) {
        // Clears the SP_NAME store in each helper; the certificate in SPBigStringFileFactory isn't
        // touched here, nor are stores that V1 callers name differently.
        prefHelper.clearAllCache(context, SP_NAME);
        backupHelper.clearAllCache(context, SP_NAME);
    }

}
