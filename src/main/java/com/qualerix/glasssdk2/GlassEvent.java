/*
 * Streams sensor data from the glasses to OnGlassEvent listeners. Initialization gets a native
 * handle from the shared GlassSDK and builds a GlassEventParse. It then starts an EventThread that
 * registers one native event, waits on it in a loop and hands each packet to the parser. The
 * parser dispatches to listeners added through the constructor or SetOnGlassEvent. The per-sensor
 * switches set parser flags, and fusion also notifies the native side. Release stops and joins the
 * thread before tearing down the handle.
 */
package com.qualerix.glasssdk2;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GlassEvent {
    private String TAG = "GLASS EVENT";
    private long NativeHandle = 0;
    private GlassEventParse mGlassEventParse;
    private GlassSDK mGlassSDK;
    /**
     * Mirrors the listeners given to mGlassEventParse; in this class the list is only added to and
     * removed from, and the parser does the dispatching.
     */
    private List<OnGlassEvent> mEventListenerList = null;
    private EventThread mEventThread;
    private GlassStatusListener mListener = null;

    public GlassEvent(Context context) {
        InitGlassEvent(context);
    }

    @Deprecated
    public GlassEvent(Context context, UsbDevice usbDevice) {
        InitGlassEvent(context);
    }

    public GlassEvent(Context context, GlassStatusListener listener) {
        InitGlassEvent(context);
        mListener = listener;
        mGlassSDK.registerListener(mListener);
    }

    public GlassEvent(Context context, OnGlassEvent onGlassEvent) {
        InitGlassEvent(context);
        // Added after InitGlassEvent has started the thread, so events may already be parsed
        // before this listener is in place.
        mEventListenerList.add(onGlassEvent);
        mGlassEventParse.add(onGlassEvent);
    }

    public void InitGlassEvent(Context context) {
        Log.d(TAG, "create Glass Event");
        mGlassSDK = GlassSDK.getInstance(context);
        // Both the handle and the parser must exist before ThreadControl(true) below, since the
        // thread registers its event with NativeHandle and feeds mGlassEventParse.
        NativeHandle = mGlassSDK.GlassEventInit(this);

        mEventListenerList = new ArrayList<OnGlassEvent>();
        mGlassEventParse = new GlassEventParse();

        ThreadControl(true);
    }

    public void Release() {
        Log.d(TAG, "release Glass Event");
        // The thread is stopped and joined first, so it unregisters its event while NativeHandle
        // is still valid.
        ThreadControl(false);
        mGlassSDK.unRegisterListener(mListener);
        // Fusion is turned off before NativeHandle is zeroed, because AddFusionEvent does nothing
        // when the handle is 0. The three calls after the reset only clear parser flags and need
        // no handle.
        AddFusionEvent(false);
        mGlassSDK.GlassEventRelease(this);
        NativeHandle = 0;
        AddAccelerometerEvent(false);
        AddGyroscopeEvent(false);
        AddMagneticEvent(false);
    }

    public void onPause() {
        Log.d(TAG, "GlassEvent onPause");
        mGlassSDK.onPause(this);
    }

    public void onResume() {
        Log.d(TAG, "GlassEvent onResume");
        mGlassSDK.onResume(this);
    }

    public void SetOnGlassEvent(OnGlassEvent mGlassEvent) {
        mEventListenerList.add(mGlassEvent);
        mGlassEventParse.add(mGlassEvent);
    }

    public void RemoveOnGlassEvent(OnGlassEvent mGlassEvent) {
        mEventListenerList.remove(mGlassEvent);
        mGlassEventParse.remove(mGlassEvent);
    }

    public void AddAccelerometerEvent(boolean enable) {
        if (mGlassEventParse != null) {
            // Accelerometer, magnetometer and gyroscope switches only toggle parser flags; unlike
            // fusion, nothing is sent to the device.
            mGlassEventParse.setEnableAcc(enable);
        }
    }

    public void AddMagneticEvent(boolean enable) {
        if (mGlassEventParse != null) {
            mGlassEventParse.setEnableMag(enable);
        }
    }

    public void AddGyroscopeEvent(boolean enable) {
        if (mGlassEventParse != null) {
            mGlassEventParse.setEnableGyro(enable);
        }
    }

    public void AddFusionEvent(boolean enable) {
        if ((mGlassEventParse != null) && (mGlassSDK != null) && (NativeHandle != 0)) {
            // The native side receives 1 for enable and 0 for disable, and the parser flag is set
            // only after that call.
            mGlassSDK.AddFusionEvent(NativeHandle, (enable) ? 1 : 0);
            mGlassEventParse.setEnableFusion(enable);
        }
    }

    /**
     * Synchronized so that overlapping start and stop calls cannot create two threads or act on a
     * half-updated mEventThread.
     */
    private synchronized void ThreadControl(boolean enable) {
        Log.d(TAG, "Set Thread: " + enable);
        if ((enable == true) && (mEventThread == null)) {
            mEventThread = new EventThread();
            mEventThread.Running = true;
            mEventThread.setPriority(Thread.MAX_PRIORITY);
            mEventThread.setName("ThreadControl");
            mEventThread.start();
        } else if ((enable == false) && (mEventThread != null)) {
            try {
                mEventThread.Running = false;
                // Waits until the thread has left GlassWaitEvent and unregistered its event.
                mEventThread.join();
                mEventThread = null;
            } catch (Exception e) {
                // If join throws, mEventThread stays non-null, so a later ThreadControl(true) only
                // logs and starts no new thread.
                Log.d(TAG, "Thread wait: " + e.toString());
            }
        } else {
            Log.d(TAG, "Thread status: " + enable);
        }
    }

    private class EventThread extends Thread {
        @Override
        public void run() {
            long EventId;
            byte[] data;
            // Registers event code 0x800000C0 with size 200 once per thread, and unregisters it
            // when the loop ends.
            EventId = mGlassSDK.GlassRegisterEventWithSize(NativeHandle, 0x800000C0, 200);
            while (Running) {
                // Running is checked again only after each GlassWaitEvent returns, so a stop takes
                // effect once the current wait ends. Packets of one byte or fewer are dropped.
                data = mGlassSDK.GlassWaitEvent(NativeHandle, EventId, 2);
                if (data.length > 1) {
                    mGlassEventParse.EventParse(data);
                }
            }
            mGlassSDK.GlassUnRegisterEvent(NativeHandle, EventId);
        }

        /**
         * Volatile so the false written by ThreadControl on another thread is seen by this loop.
         */
        public volatile boolean Running;
    }
}
