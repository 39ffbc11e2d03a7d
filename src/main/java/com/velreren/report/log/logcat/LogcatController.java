/*
 * Runs a logcat reader loop that copies each line into a queue, and manages the timer, shutdown
 * and restart around it. initQueue must be called before onHandleIntent, write, flushLogs or
 * getLogcatString, because it builds the queue, the file writer and the executor. onStartCommand
 * may start a countdown that sets the static isKilled flag, which ends the read loop in
 * onHandleIntent; stop sets the same flag and cancels scheduled restarts. onDestroy cancels the
 * timer, closes the reader on a new thread, clears the queue after a timeout and schedules a
 * restart when the reader ended unexpectedly.
 */
package com.velreren.report.log.logcat;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.velreren.report.file.SharedPreferencesHelper;
import com.velreren.report.listener.manager.ListenerManager;
import com.velreren.report.log.LogManager;
import com.velreren.report.log.LogManager.ControllerMode;
import com.velreren.report.log.executor.QueueExecutor;
import com.velreren.report.log.executor.circular.CircularQueueExecutor;
import com.velreren.report.log.executor.linked.LinkedQueueExecutor;
import com.velreren.report.log.queue.QueueFactory;
import com.velreren.report.log.executor.writer.LogFileWriter;
import com.velreren.report.log.logcat.reader.LogcatReader;
import com.velreren.report.log.logcat.process.LogcatProcess;
import com.velreren.report.log.logcat.process.LogcatRestarter;
import com.velreren.report.setting.LogRecordSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class LogcatController {

    //队列
    private QueueExecutor queueExecutor;
    private QueueFactory<byte[]> queueFactory; //队列工厂
    private LinkedBlockingQueue<byte[]> queue;
    private LogFileWriter<byte[]> fileWriter;

    /**
     * Static and volatile so the timer callback, stop and the read loop running on another thread
     * all see one value; it is shared by every instance.
     */
    public static volatile boolean isKilled; //logcat读取是否已终止
    /**
     * A static lock, so two callers of killProcess, such as onHandleIntent's finally block and the
     * onDestroy thread, cannot both close the reader.
     */
    private static Object lock = new Object();

    private Context context; //上下文
    private CountDownTimer timer;
    private String lastLine;
    /**
     * Set only by the timer's onFinish and reset whenever a timer starts; onDestroy reads it to
     * decide whether to clear the queue.
     */
    private boolean timedOut = false; //计时器是否超时？
    private LogcatReader logcatReader;

    private boolean enabled = true; //Logcat Log是否打开？

    private byte[] lastData; // 最后的log数据
    /**
     * Set when the reader stream ends by itself or the reader cannot be created; onDestroy then
     * schedules a restart, and resetExitFlag clears it.
     */
    private boolean serviceExitUnusual = false;
    /**
     * Bound used only when the circular queue mode is chosen.
     */
    private int queueCapacity = 14000;


    public LogcatController(Context ctx) {
        context = ctx;
    }


    public void resetExitFlag() {
        serviceExitUnusual = false;
    }
    /**
     * 按需开启计时器
     * @param isOpenLog 为false时开启计时器
     */
    public void onStartCommand(boolean isOpenLog) {

        Log.v("LogRecord/LogcatController", "onStartCommand isAuto = " + isOpenLog);

        if (enabled) {
            // The timer runs only when isOpenLog is false; with true, nothing here limits how long
            // recording runs.
            if(!isOpenLog){//判断是否需要开启计时器
                startTimer();
            };
        }
    }



    /**
     * 开启logrecord
     */
    public void onHandleIntent(boolean isOpenLog) {
        try {
            Log.v("LogRecord/LogcatController", "onHanleIntent isAuto = " + isOpenLog);

            // createReader clears isKilled, so a stop issued before this point does not end the
            // new loop.
            createReader();

            // The loop ends when the reader returns null or isKilled is true; the flag is tested
            // after the read, so a line read after the flag is set is dropped.
            while ((lastLine = logcatReader.readLine()) != null && !isKilled) {
                write(lastLine);
            }

            // A null line means the logcat stream ended rather than being stopped by the flag; the
            // marker line is queued so it appears in the saved output.
            if (lastLine == null) {
                Log.v("LogRecord/LogcatController", " mLogcatReader line  is = " + lastLine);
                serviceExitUnusual = true;
                write(">>>>>>>>>>>>>>>>>>logcat_process_exist_unusual>>>>>>>>>>>>>>>>>>>>");
            }

        } catch (Exception re) {
            Log.v("LogRecord/LogcatController", "onHanleIntent unexpected exception", re);

        } finally {
            // killProcess closes the reader only while isKilled is false, so a loop ended by the
            // timer or by stop returns here without closing it.
            killProcess(); //终止读进程
            Log.v("LogRecord/LogcatController", "logrecord ended");
        }
    }


    public void stop() {
        isKilled = true;
        LogcatRestarter.cancelRestart(context);
    }

    /**
     * 创建读进程
     */
    private void createReader() {
        try {
            logcatReader = new LogcatReader();
            isKilled = false;
        } catch (Exception e) {
            Log.v("LogRecord/LogcatController", "Exception = " + e);
            serviceExitUnusual = true;
            // Rethrowing sends control to onHandleIntent's catch and finally blocks, skipping the
            // read loop.
            throw new RuntimeException(e);
        }
    }


    /**
     * 销毁读进程
     */
    private void killProcess() {
        Log.i("LogRecord/LogcatController", "killProcess mIsKilled = " + isKilled);
        try {
            // Checked twice: the test outside the lock skips locking once the flag is set, and the
            // test inside stops a second thread from closing the reader again.
            if (!isKilled) {
                synchronized (lock) {
                    Log.v("LogRecord/LogcatController", "mLogcatReader = " + logcatReader.toString());
                    if (!isKilled && logcatReader != null) {
                        logcatReader.close();
                        isKilled = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startTimer() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Log.v("LogRecord/LogcatController", "timerCount");
        timedOut = false;
        // Timeout in milliseconds; the stored "record_timeout" preference wins, with the setting's
        // default as fallback.
        long timeout = SharedPreferencesHelper.getInstance(context).getLong("record_timeout", LogRecordSetting.getRecordTimeout(context));

        Log.v("LogRecord/LogcatController", "timeout = " + timeout);

        // Zero or a negative value starts no timer; for example 600000 ends recording after ten
        // minutes, with a tick every second that does nothing.
        if (timeout > 0) {
            timer = new CountDownTimer(timeout, 1000) {
                @Override
                public void onFinish() {
                    Log.v("LogRecord/LogcatController", "CountDownTimer onFinish");

                    // Setting isKilled ends the read loop after its next line; timedOut tells
                    // onDestroy to clear the queue.
                    isKilled = true;
                    timedOut = true;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
            Log.v("LogRecord/LogcatController", " mTimer.start();  ");
            timer.start();
        }
    }

    public void onDestroy(boolean isOpenLog) {

        try {

            Log.v("LogRecord/LogcatController", "OnDestory isAuto = " + isOpenLog);

            if (timer != null) {
                Log.v("LogRecord/LogcatController", "OnDestory cancel timer");
                timer.cancel();
            }

            // Cleanup runs only in timed mode; it runs on a new thread, so onDestroy does not wait
            // for the lock or for the reader to close.
            if (!isOpenLog) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        killProcess();
                        // Only a timeout shutdown discards the queued lines, marks feedback
                        // complete and notifies the listener.
                        if (timedOut) {
                            //如果是超时自动关闭，那么清除队列
                            clearQueue();
                            LogManager.getInstance().setFeedbackComplete(true);
                            if(ListenerManager.getInstance().getListener()!= null){
                                ListenerManager.getInstance().getListener().logServiceTimeout();
                                Log.v("LogRecord/LogcatController", "log运行时间太长，已自动关闭");
                            }
                        }
                    }
                }).start();
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            // The finally block destroys the logcat process even if starting the thread failed,
            // and it may run before that thread has closed the reader.
            if (LogcatProcess.getProcess() != null) {
                Log.v("LogRecord/LogcatController", "OnDestory to kill logcat process");
                LogcatProcess.destroy();
            }

            Log.v("LogRecord/LogcatController", "isServiceExitUnusual = " + serviceExitUnusual);

            // Any pending restart is cancelled before a new one is scheduled.
            if (serviceExitUnusual) {
                LogcatRestarter.cancelRestart(context);
                LogManager.getInstance().setFeedbackComplete(true);
                //logcat进程异常退出，重新安排启动
                LogcatRestarter.scheduleRestart(false, context,isOpenLog);

            }
        }

    }

    /**
     * 初始化队列
     */
    public void initQueue(ControllerMode type) {

        Log.v("LogRecord/LogcatController", "logcatQueueType is = " + type);
        //生成队列
        queueFactory = new QueueFactory<byte[]>(type, queueCapacity);
        queue = queueFactory.getQueue();

        //写文件管理器
        fileWriter = new LogFileWriter<byte[]>(queue);

        // Both modes share the one queue with the file writer, and the executor reads from that
        // same queue.
        switch (type) {
            //队列的不同类型的执行者
            case LINKED:
                queueExecutor = new LinkedQueueExecutor<byte[]>(queue, fileWriter);
                break;
            case CIRCULAR:
                queueExecutor = new CircularQueueExecutor<byte[]>(queue, fileWriter);
                break;
        }

        Log.v("LogRecord/LogcatController", "LogcatController mQueueExcutor init()");
        queueExecutor.init();
    }

    /**
     * 依赖队列实现
     * 写一条log 到队列
     */
    public void write(String log) {

        if (enabled) {
            // Encoded with the platform default charset, which matches the decoding in the
            // executors.
            lastData = log.getBytes();
            queueFactory.enqueue(lastData);
        }
    }

    /**
     * 清除队列
     */
    public void clearQueue() {
        if (enabled) {
            queueFactory.clear();
        }
    }

    /**
     * 把Logcat log写到文件，按需清空队列
     */
    public synchronized void flushLogs(boolean isFlushClear) {
        if (enabled) {
            // Log type 0 marks logcat data; the caller's clear flag is passed on to the executor.
            queueExecutor.flushToFile(0, isFlushClear);
        }
    }

    /**
     * 从队列读取字符串
     */
    public synchronized String getLogcatString() {
        // When recording is disabled, the text comes from a one-time logcat dump instead of the
        // queue.
        String logcatLog;
        if (enabled) {
            logcatLog = queueExecutor.getLogString(0, false);
        } else {
            StringBuffer logcatLogBuffer = new StringBuffer();
            logcatLogBuffer.append(getLogcatBufferStr());
            Log.v("LogRecord/LogcatController", "isLogcatOpen = " + enabled);
            logcatLog = logcatLogBuffer.toString();
        }
        return logcatLog;
    }


    /**
     * 获取Log缓存，直接用命令获取
     */
    public String getLogcatBufferStr() {
        Log.i("LogRecord/LogcatController", "getLogcatBufferStr");
        return dumpLogcat();
    }


    private String dumpLogcat() {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();

        try {
            List<String> cmds = LogcatProcess.createLogcatArgs();
            // "-d" makes logcat print its current buffer and exit, so the read loop below ends at
            // end of stream instead of blocking.
            cmds.add("-d");
            reader = LogcatProcess.exec(cmds);

            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line).append("\n");
            }
        } catch (IOException e) {
            Log.v("LogRecord/LogcatController", "unexpected exception", e);
        } finally {
            // The process is destroyed before the reader is closed, on success and after an
            // IOException; a failed dump returns the lines read so far.
            LogcatProcess.destroy();
            Log.v("LogRecord/LogcatController", "destroyed dump logcat process");
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Log.v("LogRecord/LogcatController", "unexpected exception", e);
            }
        }

        return builder.toString();
    }
}
