/*
 * Shared singleton that loads a fixed set of native player libraries by short name and then has a
 * LibraryLoader record their paths as JSON. The constructor gives the loader the core and core-ext
 * arrays as its core list and the append array with StaticLibs, so every path points into the
 * app's native library directory. loadQiyiCppLibrary loads only the core array and the SDK names,
 * then triggers the path check. Each load failure is logged and swallowed, so the remaining
 * libraries are still attempted.
 */
package com.velreren.vr.service.player;

import android.content.Context;

import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerUtil {

    private static final String TAG = "PlayerUtil";

    public static final String QiyiPlayerLibraryName = "QiyiPlayerSDK";

    protected final String[] QiyiPlayerCoreLibrary      = {
            "libmctocurl.so"
            , "libqtpclient.so"
            , "libcupid.so"
            , "libmcto_media_player.so"
    };

    protected final String[] QiyiPlayerCoreExtLibrary   = {
            "libmctoffmpeg.so"
            , "libIQAE.so"
            , "libhcdnlivenet.so"
            , "liblivenet6.so"
            , "librtmp.so"
            , "libCube.so"
            , "libdolbyottcontrol.so"
            , "libdolby_n.so"
    };

    protected final String[] QiyiPlayerAppendLibrary    = {
            "libaudio3d_jni.so"
            , "libHCDNClientNet.so"
            , "libhttpdns.so"
            , "libxl_dcdn_sdk.so"
            , "libdolby_n.so"
            , "libWasabiJni.so"
    };

    /**
     * StaticLibs makes the loader resolve append libraries from the native library directory
     * without checking whether the files exist.
     */
    protected final LibraryLoader.LoadType QiyiLoadType     = LibraryLoader.LoadType.StaticLibs;

    protected final String[] QiyiPlayerSDKLibrary        = {
            "Cube", "tvjson", "galauniutil", "galauniplayersdk", "qiyiplayer"
    };

    protected final HashMap<String, String> QiyiPlayerMapJsonKey = new HashMap<String, String>();

    // 奇艺播放器库文件的加载器
    protected LibraryLoader qiyiLibraryLoader;

    protected PlayerUtil() {

        // Filled before the loader is built. The loader's config keeps this same map object, so
        // the JSON key for libmctocurl.so becomes libcurl.so.
        QiyiPlayerMapJsonKey.put("libmctocurl.so", "libcurl.so");
        qiyiLibraryLoader   = new LibraryLoader(QiyiPlayerLibraryName
                , join(QiyiPlayerCoreLibrary, QiyiPlayerCoreExtLibrary), QiyiPlayerAppendLibrary
                , QiyiPlayerMapJsonKey, QiyiLoadType, false);

    }

    private static PlayerUtil instance;

    public static synchronized PlayerUtil getInstance() {
        if(instance == null) {
            instance = new PlayerUtil();
        }
        return instance;
    }

    public Context getContext(){
        return VRApplication.getInstance();
    }

    public void loadQiyiCppLibrary() {
        // 加载奇艺视频播放内核的库文件
        loadQiyiCppLibraryCommon();
    }

    protected void loadQiyiCppLibraryCommon() {

        Logger.i(TAG, "loadQiyiCppLibraryCommon");
        for (String fileName : QiyiPlayerCoreLibrary) {
            // Strips "lib" and ".so", so "libcupid.so" becomes "cupid", the form
            // System.loadLibrary takes. Every entry must have both parts, and a name shorter than
            // six characters would throw.
            String libName = fileName.substring(3, fileName.length() - 3);
            Logger.i("VRServiceManager", "loadQiyiCppLibrary core : " + libName);
            loadLibrary(libName);
        }

        // These entries are already bare names, so they are passed through as they are.
        for (String libName : QiyiPlayerSDKLibrary) {
            // 打印库的加载情况
            Logger.i("#loadlibrary#",libName);
            loadLibrary(libName);
        }

        // 检查本地库文件
        qiyiLibraryLoader.startCheckingLocalLibrary();
    }

    public String getQiyiLibraryStr() {
        return qiyiLibraryLoader.getLibraryStr();
    }

    /**
     * Keeps order and duplicates and skips a null array; join({"a"}, null) gives {"a"}.
     */
    protected static String[] join(String[] array1, String[] array2) {
        List<String> result = new ArrayList<String>();

        if (array1 != null) {
            for (String element : array1) {
                result.add(element);
            }
        }
        if (array2 != null) {
            for (String element : array2) {
                result.add(element);
            }
        }

        String[] ret = new String[result.size()];
        result.toArray(ret);
        return ret;
    }

    /**
     * Catches Throwable so that an UnsatisfiedLinkError for one library is logged instead of
     * stopping the caller.
     */
    protected static void loadLibrary(String libName) {
        try {
            Logger.i("loadlib","loadLibrary : " + libName);
            System.loadLibrary(libName);
        } catch (Throwable e) {
            Logger.d("VRServiceManager", "loadLibrary : " + libName + ", " + e.toString());
        }
    }

    /**
     * Works like loadLibrary but takes an absolute file path for System.load.
     */
    protected static void loadLibraryFullPath(String libFullPath) {
        try {
            System.load(libFullPath);
        } catch (Throwable e) {
            Logger.d("VRServiceManager", "loadLibraryFullPath : " + libFullPath + ", " + e.toString());
        }
    }
}
