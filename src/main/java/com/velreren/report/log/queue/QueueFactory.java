/*
 * Creates the log queue for a mode and wraps put and clear with a null guard. LINKED gives an
 * unbounded LinkedBlockingQueue, and CIRCULAR gives a CircularBlockingQueue of the given capacity,
 * used through the LinkedBlockingQueue type. getQueue returns the same instance that enqueue and
 * clear act on, so callers share it.
 */
package com.velreren.report.log.queue;

import android.util.Log;

import com.velreren.report.log.LogManager.ControllerMode;
import com.velreren.report.log.executor.queue.circular.CircularBlockingQueue;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 生成队列
 */
public class QueueFactory<E> {

    private LinkedBlockingQueue<E> queue;

    public QueueFactory(ControllerMode queueType,int queueCapacity){

        Log.v("LogRecord/QueueFactory", "QueueManage , iqiyilogqueuetype = " + queueType);
        switch (queueType) {
            case LINKED:
                // Unbounded, so put never blocks here and the capacity argument goes unused.
                queue = new LinkedBlockingQueue<E>();
                break;
            case CIRCULAR:
                queue = new CircularBlockingQueue<E>(queueCapacity);
                break;
        }
    }

    public LinkedBlockingQueue<E> getQueue(){
        return queue;
    }

    public void enqueue(E data){
        // queue stays null only when the mode matched neither case; the entry is then dropped
        // after a log line.
        if(null == queue){
            Log.v("LogRecord/QueueFactory", "mLinkedBlockingQueue is null");
        }else{
            try {
                // An interrupt while putting drops the entry and prints the trace.
                queue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void clear(){
        if(null == queue){
            Log.v("LogRecord/QueueFactory", "mLinkedBlockingQueue is null");
        }else{
            queue.clear();
        }
    }
}
