/*
 * Waits for an Ethernet-linked glasses address to answer ping, on a dedicated HandlerThread.
 * waitPingGlasses answers false at once when no glasses type is detected and true for non-G
 * glasses. Otherwise it records a start time, registers a USB plug listener and posts
 * mRunnablePing. That runnable pings once and reposts itself every PING_DELAY until success, an
 * exception or PING_TOTAL_TIME passes, then reports and calls onRelease. Unplugging calls
 * onRelease too, which stops the loop without any callback.
 */
package com.beltetec.glasses.servicesdk.helper;

import android.os.Handler;
import android.os.HandlerThread;

import com.beltetec.glassesdisplayplugevent.GlassesInitSetting;
import com.beltetec.glassesdisplayplugevent.IGlassesEvent;
import com.beltetec.logcontrol.LogControl;

import java.util.concurrent.TimeUnit;

public class PingGSeriesHelper {

    // The glasses' link address; the system property "glasses.link.address" points it elsewhere.
    private final String IP_ADDRESS = System.getProperty("glasses.link.address", "169.254.2.1");
    /**
     * Pause in milliseconds between failed attempts.
     */
    private long PING_DELAY = (long) 200;
    /**
     * Overall budget in milliseconds, measured from mStartPingTime.
     */
    private long PING_TOTAL_TIME = (long) 5000;
    private long mStartPingTime = 0L;

    /**
     * thread handler
     */
    private HandlerThread mSdkThread;
    private Handler mSdkHandler;
    private PingCallback mCallback;

    private final IGlassesEvent.IUsbPlugEvent mIUsbPlugEvent = new IGlassesEvent.IUsbPlugEvent() {
        @Override
        public void onPlugIn(int paramInt) {

        }

        @Override
        public void onPlugOut() {
            LogControl.d(" stop ping");
            onRelease();
        }
    };

    public PingGSeriesHelper() {
        if (mSdkThread == null) {
            mSdkThread = new HandlerThread("ping_sdk_glasses_thread");
            mSdkThread.start();
        }

        if (mSdkHandler == null) {
            mSdkHandler = new Handler(mSdkThread.getLooper());
        }
    }

    public void waitPingGlasses(PingCallback callback) {
        LogControl.d("waitPingGlasses");
        if (GlassesInitSetting.getInstance().checkGlassesType() < 0) {
            LogControl.d("not glasses type");
            callback.onPingResult(false);
            return;
        }

        if (!GlassesInitSetting.getInstance().isGSeriesGlasses()) {
            LogControl.d("waitPingGlasses: not G series glasses");
            callback.onPingResult(true);
            return;
        }
        mStartPingTime = System.currentTimeMillis();
        mCallback = callback;
        // Removing pending pings before posting keeps a repeated call from running two loops;
        // mCallback is replaced, so only the latest caller is answered.
        mSdkHandler.removeCallbacks(mRunnablePing);
        GlassesInitSetting.getInstance().unregisterIUsbPlugEvent(mIUsbPlugEvent);
        // Unregistering first keeps the listener from being added twice.
        GlassesInitSetting.getInstance().registerIUsbPlugEvent(mIUsbPlugEvent);
        mSdkHandler.post(mRunnablePing);
    }

    private final Runnable mRunnablePing = new Runnable() {
        @Override
        public void run() {
            try {
                LogControl.d("start ping");
                // Sends one echo request out of eth0, waiting up to 1 s for a reply.
                Process process = Runtime.getRuntime().exec("ping -I eth0 -c 1 -W 1 " + IP_ADDRESS);// ping glasses
                boolean success = false;
                // A success needs the process to exit within 200 ms with status 0; a slower
                // process is destroyed and counts as a failure.
                if (process.waitFor(200, TimeUnit.MILLISECONDS)) {
                    if (process.exitValue() == 0) {
                        success = true;
                    }
                }
                process.destroy();

                LogControl.d("ping result: " + success);
                // The timeout is checked before the result, so even a successful ping after 5000
                // ms is reported as false.
                if ((System.currentTimeMillis() - mStartPingTime) > PING_TOTAL_TIME){
                    LogControl.d("ping: timeout to callback.");
                    if (mCallback != null)
                        mCallback.onPingResult(false);
                    onRelease();
                    return;
                }

                if (success) {
                    LogControl.d("PingSuccess: success to callback.");
                    if (mCallback != null)
                        mCallback.onPingResult(true);
                    onRelease();
                } else {
                    mSdkHandler.postDelayed(mRunnablePing, PING_DELAY);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogControl.d("failed to callback.", e.getMessage());
                if (mCallback != null)
                    mCallback.onPingResult(false);
                onRelease();
            }
        }
    };

    private void onRelease() {
        // Dropping the queued repost ends the loop; mCallback itself is kept.
        mSdkHandler.removeCallbacks(mRunnablePing);
        GlassesInitSetting.getInstance().unregisterIUsbPlugEvent(mIUsbPlugEvent);
        LogControl.d("onRelease");
    }

    public void post(Runnable runnable) {
        LogControl.d(" post thread : " + runnable);
        mSdkHandler.post(runnable);
    }

    public interface PingCallback {
        void onPingResult(boolean result);
    }
}
