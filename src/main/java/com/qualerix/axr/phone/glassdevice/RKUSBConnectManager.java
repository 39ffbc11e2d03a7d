/*
 * Tracks USB glass and camera devices, asks the user for permission to use them, and reports the
 * results to registered listeners. The usual order is getInstance, then init, which registers
 * usbReceiver, builds the two permission PendingIntents and starts a permission request that
 * depends on the modes enabled in RKGlassSDKConfig. usbReceiver then handles permission replies
 * and attach and detach events, passing results to the glass listeners and the raw attach and
 * detach listeners. The isDeviceRequest and isCameraRequest flags stop a second system dialog from
 * opening while one is pending. isIniting marks the first permission round, so that its reply can
 * follow up with the other kind of permission after 1000 ms on the handler thread. deInit stops
 * the thread, drops all listeners and unregisters the receiver.
 */
package com.qualerix.axr.phone.glassdevice;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.qualerix.axr.phone.glassdevice.alignment.QualerixSystem;
import com.qualerix.axr.phone.glassdevice.callback.OnGlassConnectListener;
import com.qualerix.axr.phone.glassdevice.callback.OnUSBCameraPermissionListener;
import com.qualerix.axr.phone.glassdevice.callback.OnUSBDevicePermissionListener;
import com.qualerix.axr.phone.glassdevice.toast.ExternalToast;
import com.qualerix.axr.phone.glassdevice.util.RKDeviceUtil;
import com.qualerix.logger.RKLogger;
import com.qualerix.utils.ContextUtil;
import com.qualerix.utils.DefaultSPHelper;
import com.qualerix.utils.ThreadPoolHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class RKUSBConnectManager implements IRKUSBConnectManager {

    /**
     * These are raw attach and detach callbacks for devices that pass the receiver's glass or camera filter.
     * They are separate from the permission-aware glass callbacks.
     */
    public interface OnDevConnectListener {
        /**
         * Called from the attach branch for every device that passes the receiver's filter, after
         * the mode-based permission handling, whether or not permission is held.
         */
        void onAttachDev(UsbDevice device);
        /**
         * Called from the detach branch for every non-null filtered device, after the glass or
         * camera disconnect callbacks have run.
         */
        void onDetachDev(UsbDevice device);
    }

    /**
     * Copy-on-write sets let the receiver iterate while callers add or remove listeners on other
     * threads. Adding the same listener twice still registers it once.
     */
    private Set<OnGlassConnectListener> onGlassConnectListeners;
    private Set<OnDevConnectListener> onDevConnectListeners;
    /**
     * Makes init run once until deInit clears it.
     */
    private AtomicBoolean hasInit;
    /**
     * Only one listener of each kind is kept: a later set replaces the earlier one, null means no
     * callback, and deInit clears both.
     */
    private OnUSBDevicePermissionListener usbDevicePermissionListener;
    private OnUSBCameraPermissionListener usbCameraPermissionListener;
    /**
     * Weak reference to the application context. It is taken in the constructor and taken again in
     * init.
     */
    private WeakReference<Context> mContextRef;
    /**
     * Fetched once in the constructor and shared by the request, has and get methods.
     * getRKDeviceInfo fetches its own.
     */
    private UsbManager usbManager;
    /**
     * The instance hash code is appended so each manager instance uses its own permission actions.
     * For example, a hash of 12345 gives "com.qualerix.paxr.USB_PERMISSION.CAMERA12345". The static
     * base is a compile-time constant, so it is already set when these instance fields are
     * initialized.
     */
    private final String ACTION_USB_CAMERA_PERMISSION = ACTION_USB_PERMISSION_BASE + "CAMERA" + hashCode();
    private final String ACTION_USB_DEVICE_PERMISSION = ACTION_USB_PERMISSION_BASE + "DEVICE" + hashCode();
    private static final String ACTION_USB_PERMISSION_BASE = "com.qualerix.paxr.USB_PERMISSION.";
    /**
     * The handler thread runs the 1000 ms follow-up requests posted by usbReceiver. deInit sets
     * both fields to null, and init recreates them.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Written on a thread-pool thread by getRKDeviceInfo's scheduled task and also saved to shared
     * preferences under "key_usb_sn".
     */
    private String mUsbSerialNumber;
    private IntentFilter intentFilter;
    private AtomicBoolean isCameraRequest = new AtomicBoolean(false);
    private AtomicBoolean isDeviceRequest = new AtomicBoolean(false);
    /**
     * Both PendingIntents are null until init builds them, so any permission request made before
     * init passes null.
     */
    private PendingIntent mCameraPermissionIntent;
    private PendingIntent mDevicePermissionIntent;
    /**
     * Set to true by init and cleared by the first permission reply, or at once by init when glass
     * permission is already held. While it is true, a reply schedules the follow-up request for
     * the other permission.
     */
    private AtomicBoolean isIniting = new AtomicBoolean(false);

    /**
     * getInstance always takes the class lock, so the volatile write is always seen under that
     * lock.
     */
    private static volatile RKUSBConnectManager instance = null;

    /**
     * Starts the handler thread and reads the application context through ContextUtil, so
     * ContextUtil must already hold a context when getInstance is first called.
     */
    private RKUSBConnectManager() {
        this.onGlassConnectListeners = new CopyOnWriteArraySet<>();
        this.onDevConnectListeners = new CopyOnWriteArraySet<>();
        this.hasInit = new AtomicBoolean(false);
        mHandlerThread = new HandlerThread(RKUSBConnectManager.class.getName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mContextRef = new WeakReference<>(ContextUtil.getApplicationContext());
        usbManager = (UsbManager) mContextRef.get().getSystemService(Context.USB_SERVICE);
    }

    /**
     * Locks on the class on every call and creates the single instance on the first call.
     */
    public static RKUSBConnectManager getInstance() {
        synchronized (RKUSBConnectManager.class) {
            if (instance == null) {
                instance = new RKUSBConnectManager();
            }
            return instance;
        }
    }

    /**
     * Logs the IDs of each attached device until it reaches the first one that passes
     * isQualerixGlassDevice, then stops. If that device has permission, a task scheduled for 300
     * ms later records its serial number and sets the optical type. Otherwise it requests
     * permission again. Unlike requestUSBDevicePermission, it neither checks nor sets
     * isDeviceRequest.
     */
    public void getRKDeviceInfo() {
        UsbManager usbManager = (UsbManager) mContextRef.get().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> device_list = usbManager.getDeviceList();
        Iterator<UsbDevice> it = device_list.values().iterator();
        while (it.hasNext()) {
            final UsbDevice device = it.next();
            RKLogger.d("getRKDeviceInfo-------->device.getVendorId = " + device.getVendorId());
            RKLogger.d("getRKDeviceInfo-------->device.getProductId = " + device.getProductId());
            RKLogger.d("getRKDeviceInfo-------->device.getProductName = " + device.getProductName());
            if (RKDeviceUtil.isQualerixGlassDevice(device)) {
                if (usbManager.hasPermission(device)) {
                    ThreadPoolHelper.getInstance().startScheduleTask(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a thread-pool thread, so mUsbSerialNumber is written off the
                            // receiver's thread.
                            mUsbSerialNumber = device.getSerialNumber();

                            RKLogger.i("getRKDeviceInfo -------->Glass is Wear:::  SN   " + mUsbSerialNumber);
                            //写入当前设备的sn到sp
                            DefaultSPHelper.getInstance().put("key_usb_sn", mUsbSerialNumber);
                            // The first matching letter decides the type. For example, "B2" gives
                            // 2 and "C" gives 3.
                            String mOptical = RKGlassDevice.getInstance().getHWOpticalId();
                            if (TextUtils.isEmpty(mOptical)) {
                                RKLogger.d("Glass Optical type is empty should be A");
                            } else {
                                RKLogger.d("Glass Optical type is " + mOptical);
                            }
                            // optical type: A (or unknown) -> 1, B -> 2, C -> 3
                            if (TextUtils.isEmpty(mOptical) || mOptical.startsWith("A")) {
                                QualerixSystem.setHW_OPTICAL_TYPE(1);
                            }else if (mOptical.startsWith("B")){
                                QualerixSystem.setHW_OPTICAL_TYPE(2);
                            }else if (mOptical.startsWith("C")){
                                QualerixSystem.setHW_OPTICAL_TYPE(3);
                            }else{
                                // Any other prefix, for example "D1", also falls back to type 1.
                                QualerixSystem.setHW_OPTICAL_TYPE(1);
                            }
                        }
                    }, 300);
                } else {
                    RKLogger.d("getRKDeviceInfo-------->device.getProductName = " + device.getProductName() + " requestPermission");
                    // Uses the device PendingIntent, so the reply arrives in the
                    // ACTION_USB_DEVICE_PERMISSION branch of usbReceiver.
                    usbManager.requestPermission(device, mDevicePermissionIntent);
                    ExternalToast.showLong(mContextRef.get(), mContextRef.get().getString(R.string.toast_permission_external));
                }
                // Only the first glass device in the map's iteration order is handled.
                break;
            }
        }
    }

    public synchronized void setUSBDevicePermissionCallback(OnUSBDevicePermissionListener callBack) {
        this.usbDevicePermissionListener = callBack;
    }

    public synchronized void setUSBCameraPermissionCallback(OnUSBCameraPermissionListener callBack) {
        this.usbCameraPermissionListener = callBack;
    }

    /**
     * Listeners are called from usbReceiver on the thread that delivers its broadcasts, and from
     * the handler thread for the delayed follow-ups.
     */
    public synchronized void addGlassConnectCallback(OnGlassConnectListener callBack) {
        this.onGlassConnectListeners.add(callBack);
    }

    public synchronized void removeGlassConnectCallback(OnGlassConnectListener callBack) {
        this.onGlassConnectListeners.remove(callBack);
    }

    /**
     * Raw listeners get attach and detach events for every filtered device, whatever its
     * permission state.
     */
    public synchronized void addDevConnectListener(OnDevConnectListener callBack) {
        this.onDevConnectListeners.add(callBack);
    }

    public synchronized void removeDevConnectListener(OnDevConnectListener callBack) {
        this.onDevConnectListeners.remove(callBack);
    }

    @Override
    public synchronized boolean requestUSBDevicePermission() {
        Iterator<UsbDevice> it = usbManager.getDeviceList().values().iterator();
        while (it.hasNext()) {
            UsbDevice device = it.next();
            if (RKDeviceUtil.isQualerixGlassDevice(device)) {
                RKLogger.i("requestUSBDevicePermission-------->device.getVendorId = " + device.getVendorId());
                RKLogger.i("requestUSBDevicePermission-------->device.getProductId = " + device.getProductId());
                RKLogger.i("requestUSBDevicePermission-------->device.getProductName = " + device.getProductName());
                if (usbManager.hasPermission(device)) {
                    return true;
                } else {
                    // isDeviceRequest keeps repeated calls from opening another system dialog
                    // while one is pending. It is cleared by the permission reply, by a glass
                    // detach in device or voice mode and by the delayed chain in the receiver.
                    if (!isDeviceRequest.get()) {
                        isDeviceRequest.set(true);
                        usbManager.requestPermission(device, mDevicePermissionIntent);
                        ExternalToast.showLong(mContextRef.get(), mContextRef.get().getString(R.string.toast_permission_external));
                    }
                    return false;
                }
            }
        }
        // No attached device passed isQualerixGlassDevice.
        return false;
    }

    /**
     * Same contract as requestUSBDevicePermission, but for the first device that passes
     * isQualerixCameraDevice, using the camera PendingIntent.
     */
    @Override
    public synchronized boolean requestUSBCameraPermission() {
        Iterator<UsbDevice> it = usbManager.getDeviceList().values().iterator();
        while (it.hasNext()) {
            UsbDevice device = it.next();
            if (RKDeviceUtil.isQualerixCameraDevice(device)) {
                RKLogger.i("requestUVCPermission-------->device.getVendorId = " + device.getVendorId());
                RKLogger.i("requestUVCPermission-------->device.getProductId = " + device.getProductId());
                RKLogger.i("requestUVCPermission-------->device.getProductName = " + device.getProductName());
                if (usbManager.hasPermission(device)) {
                    return true;
                } else {
                    // The camera counterpart of isDeviceRequest. It is cleared by the camera
                    // reply, by a camera detach in camera mode and by the delayed chain in the
                    // receiver.
                    if (!isCameraRequest.get()) {
                        isCameraRequest.set(true);
                        usbManager.requestPermission(device, mCameraPermissionIntent);
                        ExternalToast.showLong(mContextRef.get(), mContextRef.get().getString(R.string.toast_permission_external));
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Reports permission for the first glass device only, and false when none is attached. The
     * attach branch and the delayed chain use it to decide between notifying listeners and
     * requesting permission.
     */
    public synchronized boolean hasUSBDevicePermission() {
        Iterator<UsbDevice> it = usbManager.getDeviceList().values().iterator();
        while (it.hasNext()) {
            UsbDevice device = it.next();
            if (RKDeviceUtil.isQualerixGlassDevice(device)) {
                return usbManager.hasPermission(device);
            }
        }
        return false;
    }

    /**
     * Same rule as hasUSBDevicePermission, applied to the first device that passes
     * isQualerixCameraDevice.
     */
    public synchronized boolean hasUSBCameraPermission() {
        Iterator<UsbDevice> it = usbManager.getDeviceList().values().iterator();
        while (it.hasNext()) {
            UsbDevice device = it.next();
            if (RKDeviceUtil.isQualerixCameraDevice(device)) {
                return usbManager.hasPermission(device);
            }
        }
        return false;
    }

    /**
     * Returns the first glass device in the HashMap's iteration order, or null if there is none.
     */
    public UsbDevice getRKGlassDevice() {
        Iterator<UsbDevice> it = usbManager.getDeviceList().values().iterator();
        while (it.hasNext()) {
            UsbDevice device = it.next();
            if (RKDeviceUtil.isQualerixGlassDevice(device)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns the first camera device in the HashMap's iteration order, or null if there is none.
     */
    public UsbDevice getRKCameraDevice() {
        Iterator<UsbDevice> it = usbManager.getDeviceList().values().iterator();
        while (it.hasNext()) {
            UsbDevice device = it.next();
            if (RKDeviceUtil.isQualerixCameraDevice(device)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Must run before any permission request, because the receiver and both PendingIntents are
     * created here.
     */
    public void init() {
        if (hasInit.get()) {
            return;
        }
        hasInit.set(true);
        // Marks the first permission round, whose reply schedules the follow-up request in
        // usbReceiver.
        isIniting.set(true);
        // After deInit both fields are null, so a second init builds a new thread and handler.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(RKUSBConnectManager.class.getName());
            mHandlerThread.start();
        }
        if (mHandler == null) {
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        mContextRef = new WeakReference<>(ContextUtil.getApplicationContext());
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_USB_DEVICE_PERMISSION);
        intentFilter.addAction(ACTION_USB_CAMERA_PERMISSION);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The system adds EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to the permission broadcast,
        // and a mutable PendingIntent is what lets it add them.
        int flag = PendingIntent.FLAG_MUTABLE;
        // On Android 13 and later the receiver is registered as not exported. System broadcasts
        // such as attach and detach still reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContextRef.get().registerReceiver(usbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContextRef.get().registerReceiver(usbReceiver, intentFilter);
        }
        Intent intent = new Intent(ACTION_USB_CAMERA_PERMISSION);
        // Limiting the intent to this app's package keeps the permission broadcast inside the app.
        // The two PendingIntents share request code 0 but differ by action, so each stays
        // distinct.
        intent.setPackage(mContextRef.get().getPackageName());
        mCameraPermissionIntent = PendingIntent.getBroadcast(mContextRef.get(), 0, intent, flag);
        intent = new Intent(ACTION_USB_DEVICE_PERMISSION);
        intent.setPackage(mContextRef.get().getPackageName());
        mDevicePermissionIntent = PendingIntent.getBroadcast(mContextRef.get(), 0, intent, flag);
        RKLogger.d("usbconnect init");
        // Device or voice mode asks for glass permission first, and camera permission then follows
        // from the receiver. When glass permission is already held no reply comes, so camera
        // permission is requested here. Camera permission is also requested directly when camera
        // mode is the only mode used.
        if (RKGlassSDKConfig.getInstance().isDeviceModeUsed() || RKGlassSDKConfig.getInstance().isVoiceModeUsed()) {
            // If this returns false, isIniting stays true, and the glass permission reply later
            // schedules the camera check.
            if (requestUSBDevicePermission()) {
                isIniting.set(false);
                if (RKGlassSDKConfig.getInstance().isCameraModeUsed()) {
                    requestUSBCameraPermission();
                }
            }
        } else if (RKGlassSDKConfig.getInstance().isCameraModeUsed()) {
            requestUSBCameraPermission();
        }
    }

    public boolean hasInit() {
        return hasInit.get();
    }

    /**
     * Leaves isDeviceRequest, isCameraRequest, the PendingIntents and the singleton itself as they
     * are. A later init reuses the same instance and the same action strings.
     */
    public void deInit() {
        hasInit.set(false);
        isIniting.set(false);
        mHandler = null;
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        mHandlerThread = null;
        usbDevicePermissionListener = null;
        usbCameraPermissionListener = null;
        onGlassConnectListeners.clear();
        onDevConnectListeners.clear();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when deInit runs without init. It is caught and logged.
        try {
            mContextRef.get().unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException e) {
            RKLogger.e(e.toString());
        }
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            RKLogger.i("RKUsbManager#onReceive------>action: " + action);
            // For the permission actions the device comes from the extra that the system added to
            // the mutable PendingIntent.
            final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Every action stops here unless the extra device passes isQualerixGlassDevice or
            // isQualerixCameraDevice.
            if (!RKDeviceUtil.isQualerixGlassDevice(device) && !RKDeviceUtil.isQualerixCameraDevice(device)) {
                return;
            }
            if (ACTION_USB_DEVICE_PERMISSION.equals(action)) {
                synchronized (this) {
                    // Cleared whether permission was granted or refused, so a later call can open
                    // the dialog again.
                    isDeviceRequest.set(false);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            ExternalToast.hideToast();
                            // The dedicated permission listener is called first. getRKDeviceInfo
                            // then runs with permission already held, so it schedules the serial
                            // and optical update. After that every glass listener gets
                            // onGlassConnected.
                            if (usbDevicePermissionListener != null) {
                                usbDevicePermissionListener.onUSBDevicePermissionConfirm(device);
                            }
                            //返回内置设备信息
                            getRKDeviceInfo();
                            //返回外置连接状态
                            Iterator<OnGlassConnectListener> it = onGlassConnectListeners.iterator();
                            while (it.hasNext()) {
                                OnGlassConnectListener callBack = it.next();
                                callBack.onGlassConnected(device);
                            }
                        }
                    } else if (device != null) {
                        ExternalToast.hideToast();
                        if (usbDevicePermissionListener != null) {
                            usbDevicePermissionListener.onUSBDevicePermissionCanceled(device);
                        }
                    }
                    // For example, in device plus camera mode with no glass permission, init
                    // requests glass permission. The grant lands here with isIniting still true,
                    // and 1 s later the camera permission is checked or requested.
                    if (!isIniting.get()) {
                        return;
                    } else {
                        isIniting.set(false);
                        if (RKGlassSDKConfig.getInstance().isCameraModeUsed()) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Clears any stale camera flag first, so
                                    // requestUSBCameraPermission can open its dialog.
                                    if (isCameraRequest.get()) {
                                        isCameraRequest.set(false);
                                    }
                                    if (hasUSBCameraPermission()) {
                                        Iterator<OnGlassConnectListener> it = onGlassConnectListeners.iterator();
                                        while (it.hasNext()) {
                                            OnGlassConnectListener callBack = it.next();
                                            // The device passed here is the glass device from this
                                            // reply, not the camera device.
                                            callBack.onGlassCameraConnected(device);
                                        }
                                    } else {
                                        requestUSBCameraPermission();
                                        RKLogger.d("getRKDeviceInfo requestUSBCameraPermission2");
                                    }
                                }
                            }, 1000);
                        }
                    }
                }
            } else if (ACTION_USB_CAMERA_PERMISSION.equals(action)) {
                synchronized (this) {
                    // Cleared on both outcomes, like isDeviceRequest in the device branch.
                    isCameraRequest.set(false);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            ExternalToast.hideToast();
                            if (usbCameraPermissionListener != null) {
                                usbCameraPermissionListener.onUSBCameraPermissionConfirmed(device);
                            }
                            Iterator<OnGlassConnectListener> it = onGlassConnectListeners.iterator();
                            while (it.hasNext()) {
                                OnGlassConnectListener callBack = it.next();
                                callBack.onGlassCameraConnected(device);
                            }
                        }
                    } else if (device != null) {
                        ExternalToast.hideToast();
                        if (usbCameraPermissionListener != null) {
                            usbCameraPermissionListener.onUSBCameraPermissionCanceled(device);
                        }
                    }
                    // Mirrors the device branch: during the init round a camera reply schedules
                    // the glass permission check 1 s later, but only when device or voice mode is
                    // used.
                    if (!isIniting.get()) {
                        return;
                    } else {
                        isIniting.set(false);
                        if (RKGlassSDKConfig.getInstance().isDeviceModeUsed() || RKGlassSDKConfig.getInstance().isVoiceModeUsed()) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Clears any stale device flag first, so
                                    // requestUSBDevicePermission can request again.
                                    if (isDeviceRequest.get()) {
                                        isDeviceRequest.set(false);
                                    }
                                    if (hasUSBDevicePermission()) {
                                        getRKDeviceInfo();
                                        Iterator<OnGlassConnectListener> it = onGlassConnectListeners.iterator();
                                        while (it.hasNext()) {
                                            OnGlassConnectListener callBack = it.next();
                                            // The device passed to onGlassConnected here is the
                                            // one from the camera reply.
                                            callBack.onGlassConnected(device);
                                        }
                                    } else {
                                        requestUSBDevicePermission();
                                        RKLogger.d("getRKDeviceInfo requestUSBDevicePermission");
                                    }
                                }
                            }, 1000);
                        }
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                synchronized (this) {
                    // The device is logged before the null check that follows.
                    RKLogger.d("attach device = " + device.toString());
                    if (device != null) {
                        // A device that passes both filters takes this glass path. It reaches the
                        // camera request only when glass permission is missing and neither device
                        // nor voice mode is used.
                        if (RKDeviceUtil.isQualerixGlassDevice(device)) {
                            // With permission held, the device info is refreshed and listeners are
                            // told at once, with no dialog.
                            if (hasUSBDevicePermission()) {
                                //返回内置连接信息、外置连接状态
                                if (RKGlassSDKConfig.getInstance().isDeviceModeUsed() || RKGlassSDKConfig.getInstance().isVoiceModeUsed()) {
                                    getRKDeviceInfo();
                                    Iterator<OnGlassConnectListener> it = onGlassConnectListeners.iterator();
                                    while (it.hasNext()) {
                                        OnGlassConnectListener callBack = it.next();
                                        callBack.onGlassConnected(device);
                                    }
                                }
                            } else {
                                if (RKGlassSDKConfig.getInstance().isDeviceModeUsed() || RKGlassSDKConfig.getInstance().isVoiceModeUsed()) {
                                    // The flag is set before getRKDeviceInfo requests permission,
                                    // so requestUSBDevicePermission will not open a second dialog
                                    // while this one is pending.
                                    isDeviceRequest.set(true);
                                    getRKDeviceInfo();
                                } else if (RKDeviceUtil.isQualerixCameraDevice(device) && RKGlassSDKConfig.getInstance().isCameraModeUsed()) {
                                    requestUSBCameraPermission();
                                }
                            }
                        } else if (RKDeviceUtil.isQualerixCameraDevice(device) && !RKGlassSDKConfig.getInstance().isDeviceModeUsed() && !RKGlassSDKConfig.getInstance().isVoiceModeUsed() && RKGlassSDKConfig.getInstance().isCameraModeUsed()) {
                            requestUSBCameraPermission();
                        }
                        Iterator<OnDevConnectListener> it = onDevConnectListeners.iterator();
                        while (it.hasNext()) {
                            OnDevConnectListener callBack = it.next();
                            callBack.onAttachDev(device);
                        }
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                synchronized (this) {
                    if (device != null) {
                        // Glass listeners hear about a glass disconnect only in device or voice
                        // mode. Clearing the flag lets a re-attach request permission again.
                        if (RKDeviceUtil.isQualerixGlassDevice(device)) {
                            //返回Glass未连接
                            if (RKGlassSDKConfig.getInstance().isDeviceModeUsed() || RKGlassSDKConfig.getInstance().isVoiceModeUsed()) {
                                isDeviceRequest.set(false);
                                Iterator<OnGlassConnectListener> it = onGlassConnectListeners.iterator();
                                while (it.hasNext()) {
                                    OnGlassConnectListener callBack = it.next();
                                    callBack.onGlassDisconnected();
                                }
                            }
                        } else if (RKDeviceUtil.isQualerixCameraDevice(device)) {
                            // A camera disconnect is reported only in camera mode, and
                            // isCameraRequest is cleared so that a reconnect can request
                            // permission again.
                            if (RKGlassSDKConfig.getInstance().isCameraModeUsed()) {
                                //返回摄像机断开
                                isCameraRequest.set(false);
                                Iterator<OnGlassConnectListener> it = onGlassConnectListeners.iterator();
                                while (it.hasNext()) {
                                    OnGlassConnectListener callBack = it.next();
                                    callBack.onGlassCameraDisConnected();
                                }
                            }
                        }
                        // Leaving early here only skips an empty loop, because the glass callbacks
                        // above have already run.
                        if (onDevConnectListeners.isEmpty()) {
                            return;
                        }
                        Iterator<OnDevConnectListener> it = onDevConnectListeners.iterator();
                        while (it.hasNext()) {
                            OnDevConnectListener callBack = it.next();
                            callBack.onDetachDev(device);
                        }
                    }
                }
            }
        }
    };

}
