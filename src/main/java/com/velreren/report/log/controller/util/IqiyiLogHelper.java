/*
 * Builds one log line from a priority letter, a tag, a message and an optional throwable, then
 * passes it to a controller's write. The five level methods differ only in the letter they pass.
 * Each line holds a formatted timestamp, the letter, process id, thread id, package name, tag and
 * message, with the stack trace appended when present. The package name comes from the LogManager
 * context and is kept in a static cache shared by all callers.
 */
package com.velreren.report.log.controller.util;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.velreren.report.file.TimeFormatter;
import com.velreren.report.log.LogManager;
import com.velreren.report.log.controller.IqiyiLogController;

import java.util.Date;

public class IqiyiLogHelper {
	
    /**
     * lastTimestamp keeps the most recently formatted time; packageName is a fixed placeholder
     * that getPackageName compares against the cache.
     */
    private static String lastTimestamp = "", packageName = "unkonow package name";
    private static Date lastDate = null;
    private static String cachedPackageName = "unkonow package name";//保存缓存package name
    
    public static void debug(IqiyiLogController controller, String tag, String message, Throwable e){
    	write(controller, "D", tag, message, e);
    }
    
    public static void verbose(IqiyiLogController controller, String tag, String message, Throwable e) {
    	write(controller, "V", tag, message, e);
    }
    
    public static void info(IqiyiLogController controller, String tag, String message, Throwable e) {
    	write(controller, "I", tag, message, e);
    }
    
    public static void warn(IqiyiLogController controller, String tag, String message, Throwable e) {
    	write(controller, "W", tag, message, e);
    }
    
    public static void error(IqiyiLogController controller, String tag, String message, Throwable e) {
    	write(controller, "E", tag, message, e);
    }
    

    public static void write(IqiyiLogController controller,
                             String priority,
                             String tag,
                             String log,
                             Throwable tr) {
        // A null controller drops the line silently, so callers may pass null when this kind of
        // logging is off.
        if (controller != null) {
        	controller.write(formatLog(priority, tag, log, tr));
        }
    }
    
    public static String formatLog(String priority, String tag, String log,
			Throwable tr) {
		StringBuffer builder = new StringBuffer();

		Date date = new Date();
		// After this check lastDate always equals the current date: a different date is assigned,
		// and an equal one is already there.
		if (lastDate == null || !date.equals(lastDate)) {
			lastDate = date;
		}
		// Produces for example "<time> W 4012 4020 com.example.app Net  : timeout", with two
		// spaces before the colon.
		lastTimestamp = TimeFormatter.format(lastDate);
		builder.append(lastTimestamp).append(" ")
		.append(priority).append(" ")
		.append(Process.myPid()).append(" ")
		.append(Process.myTid()).append(" ")
		.append(getPackageName()).append(" ")
		.append(tag).append("  : ")
		.append(log);

		if (tr != null) {
			// The stack trace text is appended straight after the message with no separator.
			builder.append(Log.getStackTraceString(tr));
		}

		return builder.toString();

	}

    /**
     *  获取包名
     *  如果已缓存包名，返回cache值，否则重新获取
     */
    private static String getPackageName(){
        // Once the cache differs from the placeholder it is returned without touching the context;
        // while it still equals the placeholder, every call tries the lookup again.
        if(!packageName.equals(cachedPackageName) && null != cachedPackageName){
            if(null == cachedPackageName){
                Log.v("IqiyiLogHelper", "packagename is null");
            }
            return cachedPackageName;
        }

        try {
            Context ctx = LogManager.getInstance().getContext();
            if(null == ctx){
                Log.v("LogRecord/IqiyiLogUtils", "context is null");
                // With no context a fixed fallback name is returned and the cache stays unchanged,
                // so a later call retries the lookup.
                return "com.velreren.video";
            }
            cachedPackageName = ctx.getPackageName();
        } catch (Exception e) {
            Log.v("LogRecord/IqiyiLogUtils", "context.getPackageName() Exception");
            e.printStackTrace();
        }

        return cachedPackageName;
    }
}
