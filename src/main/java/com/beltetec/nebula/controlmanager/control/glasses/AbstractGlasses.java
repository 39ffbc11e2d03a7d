/*
 * Supplies the USB permission flow shared by the glasses classes. A subclass's startPolling calls
 * requestPermission for a device, which asks UsbPermissionHelper and, on the first attempt,
 * schedules a PermissionBlockRunnable that asks once more if no answer comes within
 * mRequestPermissionDelayTime milliseconds. The shared mOnGrantedResult callback cancels that
 * pending retry and forwards the grant to mIPermissionResult. When permission is granted, it posts
 * startPolling again so the subclass re-scans with the new permission. The UsbManager is taken
 * from GlassesInitSetting's context at construction.
 */
package com.beltetec.nebula.controlmanager.control.glasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.beltetec.glassesdisplayplugevent.GlassesInitSetting;
import com.beltetec.glassesdisplayplugevent.helper.GlassesThreadHelper;
import com.beltetec.logcontrol.LogControl;
import com.beltetec.nebula.controlmanager.control.helper.UsbPermissionHelper;

@SuppressLint("LongLogTag")
public abstract class AbstractGlasses implements IGlasses {

    private PermissionBlockRunnable mPermissionBlockRunnable;
    /**
     * Milliseconds to wait for a permission answer before the single retry; 5000 means the retry
     * fires 5 s after the first request. Subclasses may change it.
     */
    protected long mRequestPermissionDelayTime = 5000;
    /**
     * One instance serves every request of this object; the pending retry is cancelled before the
     * null check, so even an answer without a device stops the retry.
     */
    private final UsbPermissionHelper.OnGrantedResult mOnGrantedResult = (granted, usbDevice) -> {
        LogControl.d("granted=",granted);
        GlassesThreadHelper.get().removeThreadRunnable(mPermissionBlockRunnable);
        // The helper answers with a null device when it fails before asking the system, for
        // example with no device or no context; the listener then hears nothing.
        if (usbDevice == null) {
            LogControl.e("usbDevice=null");
            return;
        }

        this.mIPermissionResult.onUSBPermission("",granted);
        if (granted) {
            // Re-polling through GlassesThreadHelper makes the subclass scan again, so it takes
            // its has-permission branch for this device or requests the next one.
            GlassesThreadHelper.post(this::startPolling);
        }
    };
    protected IGlasses.IPermissionResult mIPermissionResult;
    protected final UsbManager mUsbManager;

    public AbstractGlasses(IGlasses.IPermissionResult iPermissionResult) {
        this.mIPermissionResult = iPermissionResult;
        // GlassesInitSetting must already hold a context, because getSystemService is called on it
        // directly here.
        this.mUsbManager = (UsbManager) GlassesInitSetting.getInstance().getContext().getSystemService(Context.USB_SERVICE);

    }


    /**
     * Later answers, including ones for requests already in flight, go to the new listener, since
     * mOnGrantedResult reads this field when it runs.
     */
    public void setIPermissionResult(IPermissionResult iPermissionResult) {
        this.mIPermissionResult = iPermissionResult;
    }


    /**
     * Entry point for subclasses; it always takes the delayed-retry path.
     */
    protected void requestPermission(UsbDevice usbDevice) {
        requestPermission(usbDevice, true);
    }

    /**
     * With isDelay true, a retry is scheduled before asking; the retry passes false, so each first
     * request gets at most one repeat. Each delayed request replaces any pending runnable with one
     * for its own device, so retries target the latest device.
     */
    private void requestPermission(UsbDevice usbDevice, boolean isDelay) {

        LogControl.d("hasDelay=", isDelay);
        if (isDelay) {

            if (mPermissionBlockRunnable != null) {
                GlassesThreadHelper.get().removeThreadRunnable(mPermissionBlockRunnable);
            }
            mPermissionBlockRunnable = new PermissionBlockRunnable(usbDevice);
            GlassesThreadHelper.postDelayThread(mPermissionBlockRunnable, mRequestPermissionDelayTime);
        }

        // The request is sent at once in both cases; isDelay only decides whether a retry is also
        // scheduled.
        UsbPermissionHelper.getInstance().requestPermission(usbDevice, mOnGrantedResult);
    }

    /*
    权限请求在延时内未回调时，重新请求一次权限
     */
    class PermissionBlockRunnable implements Runnable {
        /**
         * Device captured at scheduling time; the runnable only runs if mOnGrantedResult or a
         * newer request has not removed it first.
         */
        private final UsbDevice mUsbDevice;

        public PermissionBlockRunnable(UsbDevice usbDevice) {
            this.mUsbDevice = usbDevice;
        }

        @Override
        public void run() {
            LogControl.e("permission block ,need startPolling.",mUsbDevice);

            if (mUsbDevice == null) {
                return;
            }
            // Passing false keeps the retry from scheduling another one.
            requestPermission(mUsbDevice, false);
        }
    }
}
