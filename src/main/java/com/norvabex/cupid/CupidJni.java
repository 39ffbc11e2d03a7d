/*
 * Exposes the native cupid library to Java as static native methods, and loads the shared
 * libraries that implement them through System.load. A native method can only be called after a
 * library that provides it is loaded, so one of the loaders must run first. loadAllLibCupid and
 * loadLibCupid also make a first native call to confirm that jniSetMemberStatus resolves. By
 * signature, jniInitCupidEpisode and jniInitCupidPage return an int that the shutdown and uninit
 * calls take back as their id. The boolean loaders return false on failure, while the loaders
 * ending in 2 rethrow it as CupidLoadException.
 */
package com.norvabex.cupid;

import android.util.Log;

import com.norvabex.cupid.constant.ExtraParams;
import com.norvabex.cupid.exception.CupidLoadException;
import com.norvabex.cupid.model.CupidEpisodeParam;
import com.norvabex.cupid.model.CupidInitParam;
import com.norvabex.cupid.model.CupidPageParam;
import com.norvabex.cupid.model.CupidPlayRoutines;

import java.util.Map;

/**
 * This class handles and sends JNI call.
 */
public class CupidJni {
    /**
     * Calling any of these before a library that implements it is loaded throws
     * UnsatisfiedLinkError, which is why the loaders catch Throwable rather than Exception.
     */
    public static native void jniCreateCupid(CupidInitParam param);

    public static native void jniDestroyCupid();

    public static native String jniGetCupidGlobalConfig();

    public static native String jniGetCupidInfo(String key);

    public static native int jniInitCupidEpisode(CupidEpisodeParam param);

    public static native void jniShutDownCupidEpisode(int episodeId);

    public static native int jniInitCupidPage(CupidPageParam param);

    public static native void jniUninitCupidPage(int pageId);

    public static native void jniRequestAd(int pageId);

    public static native String jniGetAdInfoByAdZoneId(int adType, int adId, long playerTime, String playLinkUrl, String deviceInfo);

    public static native void jniDeleteOfflineAds(String adZoneId);

    public static native int jniRegisterCupidDataDelegate(int adId, ICupidDataDelegate callback);

    public static native void jniDeregisterCupidDataDelegate(int adId, ICupidDataDelegate callback);

    public static native void jniRegisterJsonDelegate(int adId, int adType, IAdJsonDelegate delegate);

    public static native void jniDeregisterJsonDelegate(int adId, int adType, IAdJsonDelegate delegate);

    public static native void jniRegisterObjectDelegate(int adId, int adType, IAdObjectDelegate delegate);

    public static native void jniDeregisterObjectDelegate(int adId, int adType, IAdObjectDelegate delegate);

    public static native void jniRegisterObjectAppDelegate(int adId, int adType, IAdObjectAppDelegate delegate);

    public static native void jniDeregisterObjectAppDelegate(int adId, int adType, IAdObjectAppDelegate delegate);

    public static native void jniUpdateAdProgress(int adId, int progress);

    public static native void jniUpdateVVProgress(int adId, int progress, boolean first);

    public static native void jniOnAdEvent(int adId, int event);

    public static native void jniOnAdEventWithProperties(int adId, int event, String properties);

    public static native void jniOnAdCardEvent(int adId, int event);

    public static native void jniOnAdCardShow(int adId, int creativeId, long playerTime, String playLinkUrl, String deviceInfo);

    public static native void jniOnAdCardEventWithProperties(int adId, int event, String properties);

    public static native void jniOnAdEventByAdZoneId(int adId, int creativeId, int event, long playerTime, String playLinkUrl,
                                                     String deviceInfo);

    public static native void jniOnCreativeEvent(int adId, int creativeId, int event, String properties);

    public static native void jniOnVVEvent(int adId, int event);

    public static native void jniOnVVEventWithProperties(int adId, int event, String properties);

    /**
     * The loaders call this with user type 0 and two empty strings right after loading, so it also
     * serves as the check that the native methods are linked.
     */
    public static native void jniSetMemberStatus(short userType, String uid, String pcode);

    /**
     * loadAllLibCupid passes a one-key JSON object here, naming the path of libmctocurl.so under
     * libcurl_path.
     */
    public static native void jniSetSdkStatus(String configJson);

    public static native void jniSetPlayRoutines(CupidPlayRoutines param);

    public static native String jniGetAdExtraInfo(int adId);

    public static native int jniHandleAdDataReqByProxyServer(int adId, String url, ExtraParams extraParams);

    public static native String jniGetExportLog();

    public static native String jniGetAdnInfoByAzt(String azt, String adpvid);

    public static native String jniGetSdkVersion();

    public static native String jniGetServerDomain();

    /**
     * EpisodeAdContainer calls this for each loaded or failed ad, with true and the creative
     * string, or with false and text of the form errCode:<code>;errMsg:<message>.
     */
    public static native void jniNoticeAdnServerCallback(int adId, boolean result, String msg);

    public static native String jniGetQueryAppend();

    public static native void jniNotifyCupidCallback(int type, int code);

    public static native void jniNotifyCupidErrorAds(int adId, int errCode, String errMessage);

    /**
     * Load all so files given by name, including libcupid.so.
     */
    public static boolean loadAllLibCupid(Map<String, String> map) {
        // Loads the libraries named by the map keys from the paths the map gives, then configures
        // and probes the native side; returns true only if libcupid.so loaded and the probe call
        // succeeded.
        boolean isLoaded = false;
        try {
            // The loads run in this fixed order with libcupid.so last; a missing or empty path
            // skips just that entry, but a throwing load jumps to the catch and skips every later
            // one, including libcupid.so.
            String path = map.get("libgnustl_shared.so");
            if (path != null && !path.isEmpty()) {
                System.load(path);
            }
            path = map.get("libc++_shared.so");
            if (path != null && !path.isEmpty()) {
                System.load(path);
            }
            path = map.get("libmctocurl.so");
            if (path != null && !path.isEmpty()) {
                System.load(path);
            }
            path = map.get("libqtpclient.so");
            if (path != null && !path.isEmpty()) {
                System.load(path);
            }
            path = map.get("libcupid.so");
            if (path != null && !path.isEmpty()) {
                System.load(path);
                // Only libcupid.so sets the flag, so the other four are optional and a map holding
                // just libcupid.so can still return true.
                isLoaded = true;
            }
        } catch (Throwable t) {
            // isLoaded is still false here, because it is set only after the last load returns, so
            // any load failure ends with false.
            Log.e("[CUPID]", "loadLibCupid: load cupid failed.", t);
        }
        if (isLoaded) {
            try {
                String path = map.get("libmctocurl.so");
                if (path != null && !path.isEmpty()) {
                    // For example, the path /data/lib/libmctocurl.so becomes
                    // {"libcurl_path":"/data/lib/libmctocurl.so"}, with the path inserted as
                    // given.
                    String configJson = "{\"libcurl_path\":\"" + path + "\"}";
                    jniSetSdkStatus(configJson);
                }
                // If the loaded library lacks this native method the call throws, and the method
                // returns false even though libcupid.so is now loaded in the process.
                jniSetMemberStatus((short) 0, "", "");
            } catch (Throwable t) {
                Log.e("[CUPID]", "loadLibCupid: set member status can not be found.");
                return false;
            }
        }
        return isLoaded;
    }

    /**
     * Load cupid so.
     */
    public static boolean loadLibCupid(String absolutePath) {
        // Single-path form of loadAllLibCupid: loads one file and makes the same
        // jniSetMemberStatus probe, without passing a libcurl path.
        boolean isLoaded = false;
        try {
            System.load(absolutePath);
            isLoaded = true;
        } catch (Throwable t) {
            Log.e("CupidJni", "loadLibCupid: load cupid failed.");
        }
        if (isLoaded) {
            try {
                jniSetMemberStatus((short) 0, "", "");
            } catch (Throwable t) {
                Log.e("CupidJni", "loadLibCupid: set member status can not be found.");
                return false;
            }
        }
        return isLoaded;
    }

    /**
     * Load libcurl on app layer.
     */
    public static boolean loadLibCurl(String absolutePath) {
        // Returns false on any failure with nothing logged; the debug line is written only on
        // success, and loadOpenssl and loadBaselib follow the same pattern.
        try {
            System.load(absolutePath);
        } catch (Throwable t) {
            return false;
        }
        Log.d("CupidJni", "load lib curl successful.");
        return true;
    }

    /**
     * Load openssl on app layer.
     */
    public static boolean loadOpenssl(String absolutePath) {
        try {
            System.load(absolutePath);
        } catch (Throwable t) {
            return false;
        }
        Log.d("CupidJni", "load lib open ssl successful.");
        return true;
    }

    /**
     * Load baselib on app layer.
     */
    public static boolean loadBaselib(String absolutePath) {
        try {
            System.load(absolutePath);
        } catch (Throwable t) {
            return false;
        }
        Log.d("CupidJni", "load lib baselib successful.");
        return true;
    }

    /**
     * Load cupid so.
     */
    public static void loadLibCupid2(String absolutePath) throws CupidLoadException {
        // Unlike loadLibCupid this makes no probe call, so a library missing a native method still
        // loads here and fails only at the first call to that method.
        try {
            System.load(absolutePath);
        } catch (Throwable t) {
            throw new CupidLoadException(t);
        }

    }

    /**
     * Load libcurl on app layer.
     */
    public static void loadLibCurl2(String absolutePath) throws CupidLoadException {
        try {
            System.load(absolutePath);
        } catch (Throwable t) {
            throw new CupidLoadException(t);
        }
    }

    /**
     * Load openssl on app layer.
     */
    public static void loadOpenssl2(String absolutePath) throws CupidLoadException {
        try {
            System.load(absolutePath);
        } catch (Throwable t) {
            throw new CupidLoadException(t);
        }
    }
}
