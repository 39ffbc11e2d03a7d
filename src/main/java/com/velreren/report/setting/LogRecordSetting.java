/*
 * Stores and reads the logging size limits and a timeout in shared preferences, and falls back to
 * defaults when a key is unset. Getters are static, and setters are instance methods reached
 * through getInstance. Setters take megabytes for the per-file and total limits and kilobytes for
 * the upload limits, and store bytes. For example, setEachRecordMaxSize(ctx, 5) stores 5242880,
 * and setTraceUploadRecordMaxSize(ctx, 100) stores 102400. The timeout is stored unchanged. All
 * methods share one preferences helper, cached on first use.
 */
package com.velreren.report.setting;

import android.content.Context;
import android.util.Log;

import com.velreren.report.file.SharedPreferencesHelper;

public class LogRecordSetting {
    private static LogRecordSetting instance = new LogRecordSetting();
    /**
     * These static fields only hold the last value each getter read. Nothing reads them back
     * except that getter's own return.
     */
    private static long eachRecordMaxSize = 0;
    private static long recordMaxSize = 0;
    private static long logcatUploadMaxSize = 0;
    private static long iqiyiUploadMaxSize = 0;
    private static long traceUploadMaxSize = 0;

    /**
     * Every method assigns this field from getPreferences. Once it is set, that returns the same
     * cached helper, so the Context from the first call is the one used after that.
     */
    public static SharedPreferencesHelper preferences = null;

    public static LogRecordSetting getInstance(){
        return instance;
    }

    public static long getEachRecordMaxSize(Context context) {
        preferences = getPreferences(context);
        eachRecordMaxSize = preferences.getLong("each_record_file_maxsize", 10*1024*1024);//每条记录文件默认10M
        return eachRecordMaxSize;
    }

    public void setEachRecordMaxSize(Context context,long maxSize) {
        preferences = getPreferences(context);
        //设置为M
        long size = maxSize*1024*1024;
        preferences.setLong("each_record_file_maxsize", size);
    }

    public static long getRecordMaxSize(Context context) {
        preferences = getPreferences(context);
        recordMaxSize = preferences.getLong("record_file_maxsize", 30*1024*1024);//默认所有记录文件总大小30M
        return recordMaxSize;
    }

    public  void setRecordMaxSize(Context context,long maxSize) {
        preferences = getPreferences(context);
        //设置为M
        long size = maxSize*1024*1024;
        preferences.setLong("record_file_maxsize", size);
    }

    public  void setLogcatUploadRecordMaxSize(Context context,long maxSize) {
        preferences = getPreferences(context);
        //设置为KB
        long size = maxSize*1024;
        preferences.setLong("logcat_upload_record_maxsize", size);
    }

    public static long getLogcatUploadRecordMaxSize(Context context) {
        preferences = getPreferences(context);
        logcatUploadMaxSize = preferences.getLong("logcat_upload_record_maxsize", 2*1024*1024);//默认2M
        Log.i("LogRecord/LogRecordSetting ", "getUploadLogcatRecordMaxSize = "+logcatUploadMaxSize);
        return logcatUploadMaxSize;
    }

    public static long getIqiyiUploadRecordMaxSize(Context context) {
        preferences = getPreferences(context);
        // The default is 1048576 bytes. copyOldFile uses this as the tail size kept when a type 2
        // file rolls over.
        iqiyiUploadMaxSize = preferences.getLong("iqiyi_upload_record_maxsize", 1024*1024);//默认1M
        Log.i("LogRecord/LogRecordSetting ", "getUploadRecordIQIYIMaxSize = "+iqiyiUploadMaxSize);
        return iqiyiUploadMaxSize;
    }

    public  void setIqiyiUploadRecordMaxSize(Context context,long maxSize) {
        preferences = getPreferences(context);
        //设置为KB
        long size = maxSize*1024;
        preferences.setLong("iqiyi_upload_record_maxsize", size);
    }

    public  void setTraceUploadRecordMaxSize(Context context,long maxSize) {
        preferences = getPreferences(context);
        //设置为KB
        long size = maxSize*1024;
        preferences.setLong("trace_upload_record_maxsize", size);
    }

    public static long getTraceUploadRecordMaxSize(Context context) {
        preferences = getPreferences(context);
        // The default is 102400 bytes. This limit sizes both the trace tail kept on rollover and
        // how much command output is collected.
        traceUploadMaxSize = preferences.getLong("trace_upload_record_maxsize", 100*1024);//默认100K
        return traceUploadMaxSize;
    }

    public static SharedPreferencesHelper getPreferences(Context context) {
        if (preferences == null) {
            preferences = SharedPreferencesHelper.getInstance(context);
        }

        return preferences;
    }

    public void setRecordTimeout(Context context,long recordTimeout){
        preferences = getPreferences(context);
        preferences.setLong("record_timeout",recordTimeout);
    }


    public static long getRecordTimeout(Context context) {
        preferences = getPreferences(context);
        // The default is 3600000, the product 60*60*1000, returned when no timeout has been set.
        return preferences.getLong("record_timeout", 60*60*1000);
    }
}
