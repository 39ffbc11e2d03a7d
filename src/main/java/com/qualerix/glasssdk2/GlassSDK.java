/*
 * Keeps one shared bridge between Android USB host events and two native components, an event side
 * and a control side, each identified by a handle created once in the constructor. Callers check
 * in through GlassEventInit, GlassControlInit or onResume and check out through the release
 * methods or onPause. mUserList counts them, and the USB connection, serial link and both native
 * sides are torn down only when that list empties. When UsbConnectHelper reports a device,
 * onConnect opens it, hands its file descriptor to both native sides and schedules onConnect for
 * each status listener on the main thread. onDisconnect notifies listeners and reverses the setup.
 */
package com.qualerix.glasssdk2;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class GlassSDK extends UsbConnectListener {
    private static final String TAG = "GLASS SDK";

    /**
     * Created lazily under the class lock in getInstance and never reset, so every caller shares
     * the same native handles and USB connection.
     */
    private static GlassSDK mInstance;
    /**
     * Atomic because it is read by the main-looper handler and set from the connect, disconnect,
     * release and pause paths.
     */
    private AtomicBoolean isConnected;
    private Context mContext;
    private UsbManager mUsbManager;
    private UsbDeviceConnection mConnection;
    /**
     * Created by the native init in the constructor and handed to callers by GlassEventInit. It is
     * closed when the last user leaves but released only in finalize, so the same handle is
     * reopened on the next connect.
     */
    private long mGlassEventNativeHandle;
    /**
     * Same lifecycle as the event handle, returned by GlassControlInit.
     */
    private long mGlassControlNativeHandle;
    private List<GlassStatusListener> mStatusListenerList;
    /**
     * Objects currently using the SDK. Duplicates are ignored, and the teardown in the release
     * methods and onPause runs only when this list becomes empty.
     */
    private List<Object> mUserList;
    private UsbConnectHelper mUsbConnectHelper;
    private UsbSerial mUsbSerial;
    /**
     * File descriptor of the open USB connection, passed to both native open calls.
     */
    private int mConnectionFD;
    /**
     * Index of the claimed HID interface, which onDisconnect uses to release it. It keeps its last
     * value (0 initially) when a device has no HID interface.
     */
    private int mIndex;

    /**
     * Only the context passed on the first call is kept; the arguments of later calls are ignored.
     */
    public static synchronized GlassSDK getInstance(Context context) {
        if (mInstance == null) {
            Log.d(TAG, "Create Glass SDK instance");
            mInstance = new GlassSDK(context);
        }
        return mInstance;
    }

    private GlassSDK(Context context) {
        // The native library must be loaded before the native init calls below run.
        System.loadLibrary("GlassSDK");
        mContext = context;
        mGlassEventNativeHandle = GlassEventNativeInit();
        mGlassControlNativeHandle = GlassControlNativeInit();
        mUsbConnectHelper = UsbConnectHelper.getInstance(context);
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        isConnected = new AtomicBoolean(false);
        mStatusListenerList = new CopyOnWriteArrayList<>();
        mUserList = new CopyOnWriteArrayList<>();
        // Sets the VID field inherited from UsbConnectListener before the instance registers with
        // the helper.
        VID = 0x04d2;
        // The instance registers itself as soon as it is built, before any user has called an init
        // method.
        mUsbConnectHelper.register(this);
        mUsbSerial = new UsbSerial();
    }


    public long GlassEventInit(Object object){
        synchronized (mUserList) {
            // Re-registers with the helper when the first user arrives after a release emptied the
            // list. The constructor already registered for the very first user.
            if (mUserList.isEmpty()) {
                mUsbConnectHelper.register(this);
            }

            if (!mUserList.contains(object)) {
                mUserList.add(object);
            }
        }
        // Returns the handle created in the constructor, so every caller gets the same value.
        return mGlassEventNativeHandle;
    }

    /**
     * Same bookkeeping as GlassEventInit; only the returned handle differs.
     */
    public long GlassControlInit(Object object){
        synchronized (mUserList) {
            if (mUserList.isEmpty()) {
                mUsbConnectHelper.register(this);
            }

            if (!mUserList.contains(object)) {
                mUserList.add(object);
            }
        }
        return mGlassControlNativeHandle;
    }

    public void GlassEventRelease(Object object){
        synchronized (mUserList) {
            if (mUserList.contains(object)) {
                mUserList.remove(object);
            }

            // Teardown for the last user runs in this order: stop receiving helper callbacks, stop
            // the serial thread and link, mark the glasses disconnected, close both native sides,
            // then close the USB connection. The native handles are kept, not released.
            if (mUserList.isEmpty()) {
                mUsbConnectHelper.unRegister(this);
                mUsbSerial.ThreadControl(false);
                mUsbSerial.closeConnection();
                isConnected.set(false);
                GlassEventNativeClose(mGlassEventNativeHandle);
                GlassControlNativeClose(mGlassControlNativeHandle);

                if (mConnection != null) {
                    mConnection.close();
                    mConnection = null;
                }
            }
        }
    }

    public void GlassControlRelease(Object object){
        // Stops the serial thread on every call, even when other users remain. GlassEventRelease
        // stops it only for the last user.
        mUsbSerial.ThreadControl(false);
        synchronized (mUserList) {
            if (mUserList.contains(object)) {
                mUserList.remove(object);
            }

            if (mUserList.isEmpty()) {
                mUsbConnectHelper.unRegister(this);
                mUsbSerial.closeConnection();
                isConnected.set(false);
                GlassEventNativeClose(mGlassEventNativeHandle);
                GlassControlNativeClose(mGlassControlNativeHandle);

                if (mConnection != null) {
                    mConnection.close();
                    mConnection = null;
                }
            }
        }
    }

    public void registerListener(GlassStatusListener listener) {
        synchronized (mStatusListenerList) {
            // Null and duplicate listeners are ignored.
            if (listener != null && !mStatusListenerList.contains(listener)) {
                Log.d(TAG, "registerListener");
                mStatusListenerList.add(listener);
                // A listener added while a device is already connected would otherwise miss
                // onConnect, so a message is posted for that listener alone.
                if (isConnected.get()) {
                    Message msg = new Message();
                    msg.obj = listener;
                    // The message carries only the listener. EventHandler checks again when it
                    // runs, so a listener removed, or a device unplugged, within the 10 ms delay
                    // gets no onConnect.
                    EventHandler.sendMessageDelayed(msg, 10);
                }
            }
        }
        // Registers with the helper on every call, including calls with a null or duplicate
        // listener.
        mUsbConnectHelper.register(this);
    }

    public void unRegisterListener(GlassStatusListener listener) {
        synchronized (mStatusListenerList) {
            if (mStatusListenerList.contains(listener)) {
                Log.d(TAG, "unRegisterListener");
                mStatusListenerList.remove(listener);
            }
        }
    }

    public boolean isUsbSerialOpen() {
        return (mUsbSerial != null && mUsbSerial.isOpen());
    }

    /**
     * Starts the serial thread lazily on the first read of the timestamps.
     */
    public long[] getUsbSerialTimeNano() {
        if (!mUsbSerial.isRunning()) {
            mUsbSerial.ThreadControl(true);
        }
        return mUsbSerial.getTimeNano();
    }

    @Override
    public void onConnect(UsbDevice device) {
        Log.d(TAG, "onConnect");
        // The serial link is opened before the USB device and stays open even if opening the
        // device below fails.
        mUsbSerial.openConnection(mContext);

        try {
            // Any exception from here on is only logged. In that case isConnected is not set and
            // no listener is notified.
            mConnection = mUsbManager.openDevice(device);
            for(int i = 0 ; i < device.getInterfaceCount(); i++ )
            {
                UsbInterface uInterface = device.getInterface(i);

                // Claims only the first HID-class interface; the true argument forces any kernel
                // driver off it.
                if(uInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID){
                    mConnection.claimInterface(uInterface,true);
                    Log.d(TAG, "Open Usb Interface index: " + i);
                    mIndex = i;
                    break;
                }
            }
            mConnectionFD = mConnection.getFileDescriptor();
            // Both native sides get the same descriptor, so they work on the one connection opened
            // here.
            GlassEventNativeOpen(mGlassEventNativeHandle, mConnectionFD);
            GlassControlNativeOpen(mGlassControlNativeHandle, mConnectionFD);
            // Set before the messages are posted so that EventHandler's connection check passes
            // when they run.
            isConnected.set(true);

            synchronized (mStatusListenerList) {
                for (GlassStatusListener listener : mStatusListenerList) {
                    Message msg = new Message();
                    msg.obj = listener;
                    EventHandler.sendMessageDelayed(msg, 10);
                }
            }
        } catch (Exception e) {
            Log.d(TAG,"Unable Open Usb Devices: " + e.toString());
        }


    }

    @Override
    public void onDisconnect(UsbDevice device) {
        Log.d(TAG, "onDisconnect");
        synchronized (mStatusListenerList) {
            for (GlassStatusListener listener : mStatusListenerList) {
                // Listeners are called directly on the calling thread and before teardown, whereas
                // onConnect reaches them through EventHandler on the main thread.
                listener.onDisconnect();
            }
        }
        // Unlike the last-user teardown, this keeps the helper registration and the user list, so
        // the next attach connects again.
        mUsbSerial.closeConnection();
        isConnected.set(false);
        GlassEventNativeClose(mGlassEventNativeHandle);
        GlassControlNativeClose(mGlassControlNativeHandle);

        if (mConnection != null) {
            // Releases the interface claimed in onConnect, located again through mIndex.
            mConnection.releaseInterface(device.getInterface(mIndex));
            mConnection.close();
            mConnection = null;
        }
    }

    /**
     * Behaves like the release methods.
     */
    public void onPause(Object object) {
        Log.d(TAG, "onPause");
        synchronized (mUserList) {
            if (mUserList.contains(object)) {
                mUserList.remove(object);
            }

            if(mUserList.isEmpty()){
                Log.d(TAG, "Final do onPause");
                mUsbConnectHelper.unRegister(this);
                isConnected.set(false);
                mUsbSerial.ThreadControl(false);
                mUsbSerial.closeConnection();
                GlassEventNativeClose(mGlassEventNativeHandle);
                GlassControlNativeClose(mGlassControlNativeHandle);

                if (mConnection != null) {
                    mConnection.close();
                    mConnection = null;
                }
            }
        }
    }

    public void onResume(Object object) {
        Log.d(TAG, "onResume");
        synchronized (mUserList) {
            if(mUserList.isEmpty()){
                Log.d(TAG, "do onResume");
                // Mirror of onPause: the helper registration comes back when the first user
                // returns.
                mUsbConnectHelper.register(this);
            }
            if (!mUserList.contains(object)) {
                mUserList.add(object);
            }
        }
    }

    /**
     * Runs on the main looper. As a field initializer it is built before the constructor body, so
     * it exists before the helper can call onConnect.
     */
    private Handler EventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (mStatusListenerList) {
                // State is checked again at delivery time, since the listener may have been
                // removed or the device unplugged after the message was posted.
                if (isConnected.get() && mStatusListenerList.contains(msg.obj)) {
                    ((GlassStatusListener) msg.obj).onConnect();
                }
            }
        }
    };

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The only place the native handles are released; the release methods, onPause and
        // onDisconnect just close them.
        GlassEventNativeRelease(mGlassEventNativeHandle);
        GlassControlNativeRelease(mGlassControlNativeHandle);
        mUsbConnectHelper.unRegister(this);
    }

    /**
     * Native lifecycle: Init returns a handle that every other call takes, Open binds it to a USB
     * file descriptor, Close unbinds it on unplug or last release, and Release frees it from
     * finalize.
     */
    private native long GlassEventNativeInit();

    private native void GlassEventNativeOpen(long handler, int fd);

    private native void GlassEventNativeRelease(long handler);

    private native void GlassEventNativeClose(long handler);

    private native long GlassControlNativeInit();

    private native boolean GlassControlNativeOpen(long handler, int fd);

    private native boolean GlassControlNativeRelease(long handler);

    private native boolean GlassControlNativeClose(long handler);

    /**
     * The public native calls take a handle obtained from GlassEventInit or GlassControlInit.
     */
    public native void AddFusionEvent(long handler, int eventGroup);

    public native int GetVendorId(long handler);

    public native int GetProductId(long handler);

    public native String GetProductName(long handler);

    public native int GetDisplayMode(long handler);

    public native String GetHardwareVersion(long handler);

    public native String GetTypeID(long handler);

    public native String GetFirmwareVersion(long handler);

    public native String GetPCBA(long handler);

    public native String GetSerialNumber(long handler);

    public native String GetDpStatus(long handler);

    public native String GetDpVersion(long handler);

    public native String GetOpticalID(long handler);

    public native int GetVolume(long handler);

    public native int GetBrightness(long handler, int vision);

    public native int GetEventFreq(long handler);

    public native boolean GetVsyncStatus(long handler);

    public native boolean SetTouchReport(long handler, byte[] report);

    public native boolean SetEventFreq(long handler, int freqs);

    public native boolean SetBrightness(long handler, int left, int right);

    public native boolean SetVolume(long handler, int volume);

    public native boolean SetDisplayShift(long handler,int y, int x, int camera);

    public native boolean GlassSetDisplayMode(long handler, int mode);

    public native boolean SetDisplayTimeout(long handler, int timeout);

    public native boolean GlassSetKeyMaskMode(long handler, int keyMode);

    public native boolean GlassReboot(long handler, int mode);

    public native int GlassGetKeyMaskMode(long handler);

    public native boolean SyncTimeStamp(long handler);

    public native long[] GlassGetTimeNano(long handler);

    public native long GlassRegisterEvent(long handler, int type);

    public native long GlassRegisterEventWithSize(long handler, int type,int size);

    public native boolean GlassUnRegisterEvent(long handler, long eventHandler);

    public native byte[] GlassWaitEvent(long handler, long eventHandler, int timeout);

    public native int GlassListFile(long handler);

    public native boolean GlassDelFile(long handler, String name);

    public native boolean GlassSearchFile(long handler, String name);

    public native boolean GlassReadFile(long handler, String path);

    public native String GlassReadFileToString(long handler, String path);

    public native String[] GlassListFileName(long handler);

    public native boolean GlassWriteFile(long handler, String path);

    public native int GetPermission(long handler);

    public native boolean Unlock(long handler, String rikey);

    public native String GetSeed(long handler);
}
