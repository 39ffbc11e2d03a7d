/*
 * Routes each log call to QyLog once that library reports its log init has been called, and to
 * android.util.Log before then. Tags sent to QyLog get an "(a)" prefix. After the first successful
 * check a static flag caches the result, so QyLog is queried only until init is seen.
 */
package com.velreren.vr.log;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.iqiyi.vr.tvapi.wrapper.common.QyLog;

public class Logger {

    /**
     * Only ever moves from false to true.
     */
    private static boolean m_bInitialized = false;

    public static void v(String tag, String Message) {

        if (hasInitialized()){
            QyLog.getInstance().qlLog("(a)"+tag, Log.VERBOSE, Message);
        }else {
            Log.v(tag, Message);
        }
    }

    public static void i(String tag, String Message) {

        if (hasInitialized()){
            QyLog.getInstance().qlLog("(a)"+tag, Log.INFO, Message);
        }else {
            Log.i(tag, Message);
        }
    }

    public static void d(String tag, String Message) {

        if (hasInitialized()){
            QyLog.getInstance().qlLog("(a)"+tag, Log.DEBUG, Message);
        }else {
            Log.d(tag, Message);
        }
    }

    public static void w(String tag, String Message) {

        if (hasInitialized()){
            QyLog.getInstance().qlLog("(a)"+tag, Log.WARN, Message);
        }else {
            Log.w(tag, Message);
        }
    }

    /**
     * When QyLog is active, the throwable is flattened into text appended to the message, because
     * the QyLog call takes only a string; otherwise android Log formats the throwable itself.
     */
    public static void e(String tag,String Message,Throwable e) {
        if (hasInitialized()){
            if (e != null) {
                e(tag,Message + "\r\n" + getThrowableMessage(e));
            }else {
                e(tag,Message);
            }
        }else {
            Log.e(tag, Message,e);
        }
    }

    public static void e(String tag,String Message) {

        if (hasInitialized()){
            QyLog.getInstance().qlLog("(a)"+tag, Log.ERROR, Message);
        }else {
            Log.e(tag, Message);
        }
    }

    public static void logContext(String tag,Context context) {

        // A null context is logged here and then also reaches the "context unknown" branch, since
        // null matches neither instanceof test.
        if (context == null) {
            Log.d(tag, "context = null");
        }

        if (context instanceof Application) {
            d(tag,"context = Application");
        } else if (context instanceof Activity) {
            d(tag,"context = Activity,"+((Activity) context).getClass().getSimpleName());
        } else {
            d(tag,"context unknown");
        }
    }


    /**
     * Once QyLog reports init, the flag stays true and QyLog is not asked again.
     */
    private static boolean hasInitialized(){

        if (!m_bInitialized){
            m_bInitialized = QyLog.getInstance().qlHasLogInitCalled();
        }
        return m_bInitialized;

    }

    /**
     * Produces e.toString() followed by one "\tat frame" line per stack frame, each ending in
     * CRLF; causes of the throwable are not included.
     */
    private static String getThrowableMessage(Throwable e) {
        StringBuilder messageBuilder = mStringBuilderThreadLocal.get();
        // initialValue makes get() return a builder, so normally the else branch runs and clears
        // text left over from the previous call on this thread.
        if (messageBuilder == null) {
            messageBuilder = new StringBuilder();
        } else {
            messageBuilder.setLength(0);
        }

        messageBuilder.append(e.toString() + "\r\n");

        StackTraceElement[] stack = e.getStackTrace();
        for (StackTraceElement ste : stack) {
            messageBuilder.append("\tat " + ste + "\r\n");
        }

        return messageBuilder.toString();
    }

    private static ThreadLocal<StringBuilder> mStringBuilderThreadLocal = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };
}
