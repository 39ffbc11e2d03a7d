/*
 * Builds a JSON string that maps native library names, optionally renamed through a key map, to
 * file paths, and caches it for later reads. The constructor only stores a config.
 * startCheckingLocalLibrary computes the map through getLocalLibrary and publishes it under the
 * config's lock. getLibraryStr reads it back, giving an empty string before that or when nothing
 * was found. Core libraries always point into the app's native library directory. Append libraries
 * do too for StaticLibs; otherwise they come from a versioned folder under the files directory and
 * count only if the file exists.
 */
package com.velreren.vr.service.player;

import android.util.Pair;

import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;
import com.velreren.vr.service.VRServiceManager;
import com.velreren.vr.utils.StringUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class LibraryLoader {
    private static final String TAG = "LibraryLoader";

    protected enum LoadType {
        StaticLibs,
        DynamicAssets,
        DynamicDownload
    }

    /**
     * 库加载配置
     */
    protected class LibraryConfig {

        public String libraryDir            = "";           // 库文件所在的目录
        public String localLibraryStr       = null;         // 本地库的路径二维串
        public String assetsName            = "";           // 库文件的压缩文件名
        public String[] coreLibrary         = null;         // 核心库文件
        public String[] appendLibrary       = null;         // 增加的库文件
        public Map<String, String> mapJsonKey = null;       // 缺省的路径字符串的key是库文件名，可以映射
        public LibraryLoader.LoadType loadType = LoadType.DynamicAssets;        // 加载的方式
        boolean isLite              = false;
        public Object lockObj               = new Object(); // 同步加载库文件和获取二维串时候的锁
    }

    protected LibraryConfig libraryConfig;

    public LibraryLoader(String libraryDir, String[] coreLibrary, String[] appendLibrary, Map<String, String> mapJsonKey, LibraryLoader.LoadType loadType, boolean isLite) {
        libraryConfig = createLibraryConfig(libraryDir, coreLibrary, appendLibrary, mapJsonKey, loadType, isLite);
    }

    protected LibraryConfig createLibraryConfig(String libraryDir, String[] coreLibrary, String[] appendLibrary, Map<String, String> mapJsonKey, LoadType loadType, boolean isLite){

        LibraryConfig libraryConfig = new LibraryConfig();
        libraryConfig.libraryDir        = libraryDir;
        // The archive name is derived from the directory name, for example "QiyiPlayerSDK" gives
        // "QiyiPlayerSDK.zip".
        libraryConfig.assetsName        = libraryDir + ".zip";
        libraryConfig.coreLibrary       = coreLibrary;
        libraryConfig.appendLibrary     = appendLibrary;
        libraryConfig.mapJsonKey        = mapJsonKey;
        libraryConfig.loadType          = loadType;
        libraryConfig.isLite            = isLite;

        return libraryConfig;
    }

    public void startCheckingLocalLibrary(){
        // step1 检查本地库文件的路径完成本地库路径对比
        Logger.d(TAG, "startCheckingLocalLibrary : localLibraryPath = " + libraryConfig.libraryDir
                + ", " + VRServiceManager.getSystemInfoService().getVersionNameWithChannel());

        // getLocalLibrary takes the same lock itself, so building and publishing happen in two
        // separate locked sections. A reader between them still sees the previous string.
        Pair<String, Integer> localLibrary = getLocalLibrary(libraryConfig);
        Logger.d(TAG, "startCheckingLocalLibrary : localLibraryStr = " + localLibrary.first);
        synchronized (libraryConfig.lockObj) {
            libraryConfig.localLibraryStr = localLibrary.first;
        }
    }

    /**
     * Returns the JSON text and the number of append libraries found on disk. The count stays 0
     * for StaticLibs. On no entries, or on any exception such as iterating a null array, it
     * returns (null, 0).
     */
    protected static Pair<String, Integer> getLocalLibrary(LibraryConfig libraryConfig){

        int numLibrary = 0;
        JSONObject jsonObject       = null;
        String libraryDirFullPath      = getLibraryDirFullPath(libraryConfig.libraryDir);

        String[] coreLibrary        = libraryConfig.coreLibrary;
        String[] appendLibrary      = libraryConfig.appendLibrary;

        try {
            synchronized (libraryConfig.lockObj) {

                jsonObject = new JSONObject();
                String filesPath = VRApplication.getInstance().getFilesDir().getParent();
                if (!filesPath.endsWith(File.separator)) {
                    filesPath = filesPath + File.separator;
                }
                filesPath = filesPath + "lib" + File.separator;
                // The directory where the installed app's native libraries live, with a trailing
                // separator so that names can be appended directly.
                String coreLibraryPath = VRApplication.getInstance().getApplicationContext().getApplicationInfo().nativeLibraryDir + File.separator;

                for(String coreLibraryName : coreLibrary) {
                    // With the key map {"libmctocurl.so" → "libcurl.so"}, this writes
                    // "libcurl.so": "<nativeLibraryDir>/libmctocurl.so". A repeated key overwrites
                    // the earlier value.
                    jsonObject.put(mapJsonKey(libraryConfig, coreLibraryName), coreLibraryPath + coreLibraryName);
                }

                if(libraryConfig.loadType == LoadType.StaticLibs) {
                    for (String libraryName : appendLibrary) {
                        jsonObject.put(mapJsonKey(libraryConfig, libraryName), coreLibraryPath + libraryName);
                    }
                }else{
                    numLibrary = 0;
                    for(String libraryName : appendLibrary) {
                        // For example "<filesDir>/QiyiPlayerSDK/<liteVersionName>/libhttpdns.so".
                        // Missing files are left out of both the JSON and the count.
                        String libraryFilePath = libraryDirFullPath + File.separator + libraryName;
                        if( new File(libraryFilePath).exists()) {
                            jsonObject.put(mapJsonKey(libraryConfig, libraryName), libraryFilePath);
                            ++numLibrary;
                        }
                    }
                }

                // Core entries are added unconditionally, so this is empty only when both arrays
                // contribute nothing.
                if(jsonObject.length() > 0){
                    return new Pair<String, Integer>(jsonObject.toString(), numLibrary);
                }else{
                    return new Pair<String, Integer>(null, 0);
                }
            }
        }catch (Exception e) {
        }

        return new Pair<String, Integer>(null, 0);
    }

    /**
     * Returns the mapped name when the file is a key in the map, otherwise the file name itself.
     */
    protected static String mapJsonKey(LibraryConfig libraryConfig, String fileName){

        if(libraryConfig.mapJsonKey != null && libraryConfig.mapJsonKey.containsKey(fileName)) {
            return libraryConfig.mapJsonKey.get(fileName);
        }else{
            return fileName;
        }
    }

    /**
     * 获取本地库路径串，未检查时返回空串
     * @return
     */
    public String getLibraryStr(){
        // Uses the same lock as the write in startCheckingLocalLibrary, so a caller gets either
        // the old or the new complete string.
        synchronized (libraryConfig.lockObj) {
            if(StringUtils.isEmpty(libraryConfig.localLibraryStr)){
                return "";
            }else {
                return libraryConfig.localLibraryStr;
            }
        }
    }

    /**
     * Gives "<filesDir>/<libraryDir>/<liteVersionName>" with no trailing separator, so callers add
     * one before a file name.
     */
    protected static String getLibraryDirFullPath(String libraryDir){

        String libDirPath = VRApplication.getInstance().getFilesDir().getPath();
        if (!libDirPath.endsWith(File.separator)) {
            libDirPath = libDirPath + File.separator;
        }
        libDirPath = libDirPath + libraryDir + File.separator + VRServiceManager.getSystemInfoService().getLiteVersionName();
        return libDirPath;


    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false and leaving
     * later children in place. A plain or missing file goes straight to delete.
     */
    protected static boolean deleteFile(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
