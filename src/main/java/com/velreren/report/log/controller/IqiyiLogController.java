/*
 * Buffers formatted log lines as byte arrays in a queue and hands that queue to an executor that
 * writes it to a file or returns it as text. When the controller is enabled, initQueue must run
 * before write, flush or getLog, because it creates the queue factory, the file writer and the
 * executor those methods use. When it is disabled, write and flush do nothing and getLog returns a
 * fixed notice. The queue mode picks both the kind of queue and the executor that drains it.
 */
package com.velreren.report.log.controller;

import android.util.Log;

import com.velreren.report.log.LogManager.ControllerMode;
import com.velreren.report.log.executor.QueueExecutor;
import com.velreren.report.log.executor.circular.CircularQueueExecutor;
import com.velreren.report.log.executor.linked.LinkedQueueExecutor;
import com.velreren.report.log.queue.QueueFactory;
import com.velreren.report.log.executor.writer.LogFileWriter;

import java.util.concurrent.LinkedBlockingQueue;

/**
 *
 * 另添加 iqiyi log
 */

public class IqiyiLogController {

    //队列
    private ControllerMode queueType; //队列类型
    private QueueExecutor queueExecutor;
    private QueueFactory<byte[]> queueFactory; //队列工厂
    private LinkedBlockingQueue<byte[]> queue;
    private LogFileWriter<byte[]> fileWriter;

    private boolean enabled = false;
    /**
     * Capacity handed to the queue factory; only the circular mode uses it to bound the queue.
     */
    private int queueCapacity = 7000;
    private byte[] lastData;


    /**
     * The flag is set only here; no method in this class changes it afterwards.
     */
    public IqiyiLogController(boolean logEnabled){
        this.enabled = logEnabled;
    }

    /**
     * 初始化队列
     */
    public void initQueue(ControllerMode type) {

        if(enabled) {
            Log.v("LogRercord/IqiyiLogController", "iqiyiQueueType is = " + type);
            this.queueType = type;
            //生成队列
            queueFactory = new QueueFactory<byte[]>(queueType, queueCapacity);
            queue = queueFactory.getQueue();

            //写文件管理器
            fileWriter = new LogFileWriter<byte[]>(queue);

            // The queue from the factory, the file writer and the chosen executor all hold the
            // same queue instance, so entries added by write are what the executor reads.
            switch (queueType) {
                //队列的不同类型的执行者
                case LINKED:
                    queueExecutor = new LinkedQueueExecutor<byte[]>(queue, fileWriter);
                    break;
                case CIRCULAR:
                    queueExecutor = new CircularQueueExecutor<byte[]>(queue, fileWriter);
                    break;
            }

            Log.v("LogRercord/IqiyiLogController", "IqiyiLogController mQueueExcutor init()");
            queueExecutor.init();
        }
    }

    /**
     * 写一条log 到队列
     */
    public void write(String log) {

        if(enabled) {
            // Encodes with the platform default charset, and the executors decode with the default
            // charset as well, so the text comes back unchanged.
            lastData = log.getBytes();
            queueFactory.enqueue(lastData);
        }

    }

    /**
     * 把iqiyi log写到文件，不清空队列
     */
    public synchronized void flush(boolean isFlushClear){

        if(enabled) {
            // Log type 2 tags this controller's output for the file writer; with false the queue
            // is not cleared, so the same entries are written again on the next flush.
            queueExecutor.flushToFile(2, false);
        }
    }

    /**
     * 获取iqiyi log
     */
    public synchronized String getLog() {

        String logStr = "";
        StringBuffer iqiyiLogBuffer = new StringBuffer();

        if (enabled) {
            // Reads without clearing the queue, using log type 2; a circular executor returns the
            // logcat text from LogManager instead when the queue is empty.
            logStr = queueExecutor.getLogString(2, false);
        }else{
            logStr = " iqiyiLogRecordreport is not open";
        }

        // The begin and end banners surround the body whether or not logging is enabled.
        iqiyiLogBuffer.append("*************************LogRecord Iqiyi Log Begin*************************\n")
                .append(logStr)
                .append("*************************Iqiyi Log End*************************\n");
        return iqiyiLogBuffer.toString();
    }

}
