/*
 * Shows Android Toast messages for each log-recording event the listener interface reports.
 * onStartRecordShow calls Toast directly, so it must run on a thread that has a Looper. The other
 * callbacks that show a message post to the main looper first, so they can be called from worker
 * threads. The stored context is used for every message.
 */
package com.velreren.report.listener.listenerImpl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velreren.report.listener.ILogRecordListener;

public class DefaultLogRecordListener implements ILogRecordListener {

    /**
     * Held for the listener's whole lifetime; every toast is built from it.
     */
    private Context context;

    public DefaultLogRecordListener(Context context){
        this.context = context;
    }


    /**
     * Two long toasts are shown one after another: the first explains how to reproduce the fault
     * and submit the report, and the second how to turn the feature off.
     */
    @Override
    public void onStartRecordShow() {
        Toast.makeText(context,
                "手动报障已开启，请重现您的软件故障，然后连按5次菜单键提交报障信息",
                Toast.LENGTH_LONG).show();
        Toast.makeText(context,
                "如果您不小心开启了此功能，可以连按5次菜单键关闭",
                Toast.LENGTH_LONG).show();
    }

    /**
     * Stopping a recording shows no message.
     */
    @Override
    public void onStopRecord() {

    }

    @Override
    public void gatherRecordSuccess() {
        // Posting to the main looper lets this run from a background thread, because Toast needs a
        // Looper on the thread that creates it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,
                        "日志已保存",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void gatherRecordFail(final String reason){
        // Shows a fixed message through the main looper, as the success callback does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,
                            "无法保存日志",
                            Toast.LENGTH_SHORT).show();
                }
        });
    }

    @Override
    public void feedbackIsNotComplete() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,
                        "请等待本次反馈信息上传后，再开始记录，谢谢",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void logServiceTimeout() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,
                        "日志服务运行时间太长，已自动关闭",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }
    @Override
    public void noMemoryInDisk() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,
                        "SD卡空间不足，请删除一些内容",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Shows the literal text "logServiceOnCreate" through the main looper.
     */
    @Override
    public void logServiceOnCreate() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,
                        "logServiceOnCreate",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }
}
