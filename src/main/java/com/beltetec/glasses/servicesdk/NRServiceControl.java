/*
 * Wraps the native glasses service in a Java object that an app constructs once, starts, queries
 * and stops. The constructor registers a listener with Control that forwards glasses actions,
 * events and client-count changes to an optional AbsNRCallback, or logs them if there is none.
 * startSdk pings the glasses, initializes and starts the native service, and on Ethernet-series
 * glasses may wait for the display-port init event before reporting success through
 * OnStartSDKCallback. After that, the getters and setters delegate to Control or Startup, cache a
 * few identity and firmware strings in a CacheModel, and check the native error code after the
 * call. stopSdk clears the state and tears down the native service in reverse order.
 */
package com.beltetec.glasses.servicesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.beltetec.glasses.api.Control;
import com.beltetec.glasses.api.Startup;
import com.beltetec.glasses.servicesdk.helper.OtaHelper;
import com.beltetec.glasses.servicesdk.helper.PingGSeriesHelper;
import com.beltetec.glasses.servicesdk.model.CacheModel;
import com.beltetec.glasses.servicesdk.model.NRUserProfile;
import com.beltetec.glassesdisplayplugevent.GlassesInitSetting;
import com.beltetec.logcontrol.LogControl;

import dalvik.system.BaseDexClassLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every guarded method returns a fixed value while isStartSdk is false: -1 for int getters, false
 * for boolean setters, an empty string for string getters, an empty list for list getters, and
 * {-1, -1, -1, -1} for the LED getter.
 */
public class NRServiceControl {

    static {
        // Runs once, when the class is initialized, so the native code is loaded before the
        // constructor calls Startup; sdkSuccessConfig later looks up this same library by name to
        // find its directory.
        System.loadLibrary("nr_service");
    }

    private final Context mContext;
    /**
     * Replaced by a new instance on every startSdk attempt that gets past the ping, so cached
     * values last only for one start; stopSdk does not clear it. The guarded getters dereference
     * it only after isStartSdk is true, and by then it has been created.
     */
    private CacheModel mCacheModel;

    /**
     * Receives the numeric failure codes that startSdk raises through notifyErrorCode; only the
     * most recently added listener is kept.
     */
    public interface ISDKErrorCode {
        void onErrorCode(int errorCode);
    }

    private ISDKErrorCode mISDKErrorCode;

    /**
     * Set to true only in sdkSuccessConfig and to false in stopSdk; nearly every public method
     * checks it through isStartSdk() before touching native code.
     */
    private boolean isStartSdk = false;

    /**
     * Runs the reachability check before startup and, for Ethernet-series glasses, also takes the
     * stop sequence through its post method.
     */
    private final PingGSeriesHelper mPingHelper;

    /**
     * Called exactly once per startSdk attempt when it fails, with false; on success it is called
     * with true through the stored mStartSDKCallback.
     */
    public interface OnStartSDKCallback {
        void onStartSDKResult(boolean ok);
    }


    /**
     * Continuation that startSdk parks while it waits for the display-port init event; it is set
     * to sdkSuccessConfig.
     */
    private interface OnDpInitCallback {
        void onDpInitFinish();
    }

    /**
     * Optional; when null, the Control listener logs each action and event instead of forwarding
     * them, and native method errors are only logged.
     */
    private AbsNRCallback mAbsNRCallback;


    private int mode;

    private boolean isForeground;

    private String mLicense;

    /**
     * Holds the callback of the latest startSdk call; sdkSuccessConfig reports success through
     * this field, while the failure paths use the callback captured by the lambda.
     */
    private OnStartSDKCallback mStartSDKCallback;

    /**
     * Bound to the main looper, so the deferred DP-init continuation runs on the UI thread when it
     * is triggered from the native listener.
     */
    private final Handler mMainHandler;

    /**
     * Pending continuation. It is set by waitDpInitStateGSeries and consumed at most once through
     * takeDpInitCallback, which both the listener and the waiter call.
     */
    private OnDpInitCallback mOnDpInitCallback;

    /**
     * Becomes true when the native listener sees aspect type 32 with action type 1, and is reset
     * in stopSdk. startSdk reads it to decide whether to wait.
     */
    private boolean mDpInitStateGSeries = false;

    /**
     * Recomputed at the start of every startSdk call; it selects between the DP/EDID native calls
     * and the older ones in several methods, and decides whether stopping is posted or done
     * inline.
     */
    private boolean isEthernetSeries;

    /**
     * Constructor
     *
     * @param context    Activity
     * @param nrCallback 回调  可以不设置 不设置的话 会在logcat打印回调结果
     */
    public NRServiceControl(final Context context, AbsNRCallback nrCallback) {
        // Getting the main looper here means that posts from any thread land on the UI thread,
        // whichever thread builds this object.
        mMainHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        mAbsNRCallback = nrCallback;
        LogControl.d("sdkVersion=", Startup.nativeGetNRSDKVersion());

        mPingHelper = new PingGSeriesHelper();
        // The listener is registered before any service is started, so the DP init event can be
        // recorded even if it arrives while startSdk is still inside its native init calls.
        Control.setINRControlCallback(new Control.INRControlCallback() {
            @Override
            public void onGlassesAction(int aspectType, int actionType, int value1, long value2) {
                if (mAbsNRCallback != null) {
                    mAbsNRCallback.onGlassesAction(aspectType, actionType, value1, value2);
                } else {
                    LogControl.d(aspectType + "," + actionType + "," + value1 + "," + value2);
                }

                // This action pair marks the display-port side as initialized. The flag is set
                // first so that a waiter which registers later still sees it and continues
                // immediately.
                if (aspectType == 32 && actionType == 1) {
                    LogControl.d(" G系列眼镜初始化结束 开始初始化SDK.");
                    mDpInitStateGSeries = true;
                    // The hand-off is posted rather than run inline, so sdkSuccessConfig, and with
                    // it the user's success callback, runs on the main thread and not on the
                    // native callback thread.
                    mMainHandler.post(() -> {
                        OnDpInitCallback dpInitCallback = takeDpInitCallback();
                        if (dpInitCallback != null) {
                            dpInitCallback.onDpInitFinish();
                        }
                    });
                }
            }

            @Override
            public void onGlassesEvent(int aspectType, int eventType, int eventValue0, int eventValue1, int msgDataLength, byte[] msgDataArray) {
                if (mAbsNRCallback != null) {
                    mAbsNRCallback.onGlassesEvent(aspectType, eventType, eventValue0, eventValue1, msgDataLength, msgDataArray);
                } else {
                    // Builds an uppercase hex dump for the log, two digits per byte; for example,
                    // bytes {0x0A, (byte) 0xFF} become "0AFF". It walks the whole array length,
                    // not msgDataLength.
                    StringBuilder msg = new StringBuilder();
                    for (int i = 0, len = msgDataArray.length; i < len; i++) {
                        msg.append(String.format("%02X", msgDataArray[i]));
                    }
                    LogControl.d(aspectType + "," + eventType + "," + eventValue0 + "," + eventValue1 + "," + msgDataLength, msg.toString());
                }
            }

            @Override
            public void onClientCountChanged(int runningRefCount, int pausingRefCount) {
                // The counts are always logged, and they are also forwarded when a callback is
                // set.
                LogControl.d("runCount:" + runningRefCount + ",pauseCount:" + pausingRefCount);
                if (mAbsNRCallback != null) {
                    mAbsNRCallback.onClientCountChanged(runningRefCount, pausingRefCount);
                }
            }
        });
    }

    /**
     * API的授权文件
     *
     * @param license
     */
    public void setLicense(String license) {
        mLicense = license;
    }

    private void checkError() {
        // Element 1 of the stack trace is the method that called this overload, such as set2D3D,
        // so the log names the public API that failed without each caller passing a string.
        String methodName = new Throwable().getStackTrace()[1].getMethodName();
        checkError(methodName);
    }


    private void checkError(String preMethodName) {
        int errorCode = Startup.nativeGetApiErrorCode();
        // A code of 0 means no error, so nothing is logged or reported; any other value goes to
        // onServiceMethodError along with the caller's name in the log.
        if (errorCode != 0) {

            LogControl.d("preMethodName", preMethodName, "errorCode", errorCode);
            if (mAbsNRCallback != null) {
                mAbsNRCallback.onServiceMethodError(errorCode);
            }
        }
    }

    public boolean isStartSdk() {
        // Logs which public method asked, taken from the caller's stack frame, which helps trace
        // calls that were rejected before startup finished.
        String methodName = new Throwable().getStackTrace()[1].getMethodName();

        LogControl.d("preMethodName", methodName, "isStartSdk", isStartSdk);
        return isStartSdk;
    }


    /**
     * 监听SDK错误码返回
     *
     * @param iSDKErrorCode 默认返回码 1：startsdk 第一次ping连接失败  2: 眼镜启动状态 = -1 3: 再次init还是失败
     */
    public void addISDKErrorCode(ISDKErrorCode iSDKErrorCode) {
        mISDKErrorCode = iSDKErrorCode;
    }

    /**
     * Silently does nothing if no listener was added; the start callback still receives false in
     * every failure case.
     */
    private void notifyErrorCode(int errorCode) {
        if (mISDKErrorCode != null) {
            mISDKErrorCode.onErrorCode(errorCode);
        }
    }


    /**
     * 启动SDK 结果通过回调返回 请传入回调接口
     */
    public synchronized void startSdk(OnStartSDKCallback callback) {
        // Mode 1 and foreground true, through the two-argument overload.
        startSdk(1, callback);
    }

    /**
     * 以非前台方式启动后台程序
     * 结果通过回调返回 请传入回调接口
     */
    public synchronized void startBackgroundSdk(OnStartSDKCallback callback) {
        // Background start uses mode 0 and marks the service as not foreground.
        startSdk(0, false, callback);
    }

    /**
     * 启动SDK，以前台方式
     * 结果通过回调返回 请传入回调接口
     */
    public synchronized void startSdk(int mode, OnStartSDKCallback callback) {
        startSdk(mode, true, callback);
    }

    /**
     * 启动sdk服务
     *
     * @param mode    服务模式
     * @param isFront 是否前台服务
     */
    public synchronized void startSdk(int mode, boolean isFront, OnStartSDKCallback callback) {
        LogControl.d("startSdk: mode=" + mode + " isForeground=" + isFront, "isStartSdk=", isStartSdk);
        LogControl.d("sdkVersion=", Startup.nativeGetNRSDKVersion());

        // Stored before the asynchronous ping, so a later startSdk call overwrites which callback
        // receives the eventual success.
        mStartSDKCallback = callback;

        // The glasses type is only logged; the Ethernet-series flag read next is what changes
        // control flow below and in later API calls.
        int glassesType = GlassesInitSetting.getInstance().checkGlassesType();
        isEthernetSeries = GlassesInitSetting.getInstance().isEthernetSeriesGlasses();
        LogControl.d("glassesType=", glassesType, "isEthernetSeries=", isEthernetSeries);

        // The rest of startup runs only after the ping helper reports a result; startSdk itself
        // returns at once, so its synchronized lock does not cover this lambda.
        mPingHelper.waitPingGlasses((isSuccess -> {
            LogControl.d("ping result=" + isSuccess);
            // An unreachable device fails the start with error code 1, and no native service is
            // initialized.
            if (!isSuccess) {
                LogControl.d("startSdk: failed.");
                callback.onStartSDKResult(false);
                notifyErrorCode(1);
                return;
            }
            // The order is: init the service with the context, set the mode, set the foreground
            // flag, set the license, then start the service. The two setters are wrapped because
            // the native library may lack them, and startup continues without them.
            Startup.nativeInitService(mContext);
            // UnsatisfiedLinkError is caught here and logged so that startup still goes on when
            // this native method is not present.
            try {
                Startup.nativeSetServiceMode(mode);
            } catch (java.lang.UnsatisfiedLinkError ex) {
                LogControl.d("startSdk: not implementation found for void  nativeSetServiceMode ");
            }
            try {
                Startup.nativeInitSetForegroundService(isFront);
            } catch (java.lang.UnsatisfiedLinkError ex) {
                LogControl.d("startSdk: not implementation found for void  nativeInitSetForegroundService ");
            }


            // An empty or null license is skipped and only logged; the service is still started
            // without it.
            if (!TextUtils.isEmpty(mLicense)) {
                Startup.nativeInitSetLicenseData(mLicense);
            } else {
                LogControl.d("the license is null");
            }

            // The service is started before glasses init, which the call just below needs.
            Startup.nativeStartService();

            boolean init = Startup.nativeGlassesInit();
            LogControl.d("init=", init);

            // The cache is created before the init result is checked, so even a failed start
            // discards the previous cached values.
            mCacheModel = new CacheModel();

            // One retry only: de-initialize, then init again. A second failure falls through to
            // error code 3.
            if (!init) {
                //再次初始化 防止初始化失败
                LogControl.d("startSdk: again init.");
                Startup.nativeGlassesDeInit();
                init = Startup.nativeGlassesInit();
            }
            if (init) {
                if (isEthernetSeries) {
                    // Only Ethernet-series glasses have this extra startup state; a native error
                    // here is reported under the name nativeGetGlassesStartupState.
                    int startupState = Control.getInstance().nativeGetGlassesStartupState();
                    checkError("nativeGetGlassesStartupState");
                    LogControl.d("startupState=", startupState, "mDpInitStateGSeries =" + mDpInitStateGSeries);
                    // -1 失败，0 正在初始化
                    if (startupState == -1) {
                        LogControl.d("startSdk: failed.");
                        callback.onStartSDKResult(false);
                        notifyErrorCode(2);
                        return;
                    }
                    // State 0 means the device is still initializing. If the DP event has not been
                    // seen yet, success is deferred until it arrives; if it was already seen,
                    // startup goes straight to success.
                    if (startupState == 0 && !mDpInitStateGSeries) { // 等待dp回调
                        LogControl.d("wait dp init finish");
                        waitDpInitStateGSeries(this::sdkSuccessConfig);
                        return;
                    }
                }
                // Reached for non-Ethernet glasses after init, and for Ethernet glasses whose
                // state is neither -1 nor a pending 0.
                sdkSuccessConfig();
            } else {
                // Reached only after both init attempts fail.
                LogControl.d("startSdk: failed.");
                callback.onStartSDKResult(false);
                notifyErrorCode(3);
            }
        }));
    }

    /**
     * The callback is registered before the flag is checked. If the event came in the meantime,
     * success runs right here on the current thread, unless the posted runnable took the callback
     * first; either way it runs once.
     */
    private void waitDpInitStateGSeries(OnDpInitCallback callback) {
        LogControl.d("mDpInitStateGSeries= " + mDpInitStateGSeries);
        // The assignment uses the same lock as takeDpInitCallback, so the listener's posted
        // runnable sees either no callback or this one.
        synchronized (this) {
            mOnDpInitCallback = callback;
        }
        if (mDpInitStateGSeries) {
            OnDpInitCallback dpInitCallback = takeDpInitCallback();
            if (dpInitCallback != null) {
                dpInitCallback.onDpInitFinish();
            }
        }
    }

    /**
     * Reads and clears under one lock, so when the posted runnable and the waiter both try, only
     * one of them gets the non-null callback.
     */
    private synchronized OnDpInitCallback takeDpInitCallback() {
        OnDpInitCallback dpInitCallback = mOnDpInitCallback;
        mOnDpInitCallback = null;
        return dpInitCallback;
    }

    private void sdkSuccessConfig() {
        // Marks the service as started before the success callback fires, so callers can use the
        // API from inside onStartSDKResult(true).
        LogControl.d();
        isStartSdk = true;

        // Asks the app's class loader, cast to BaseDexClassLoader, where the loaded native library
        // lives; a null or empty result skips the path setup.
        String nrServicePath = ((BaseDexClassLoader) mContext.getClassLoader()).findLibrary("nr_service");
        LogControl.e(" nrServicePath=" + nrServicePath);
        if (!TextUtils.isEmpty(nrServicePath)) {
            // Stripping the file name leaves its directory, including the trailing slash; for
            // example, "/x/lib/libnr_service.so" becomes "/x/lib/".
            String path = nrServicePath.replace("libnr_service.so", "");
            LogControl.e("library_nr_api parent =" + path);
            Startup.nativeSetNativeLibraryPath(path);
        }

        LogControl.d("startSdk: success.");
        // Uses the stored callback, since this method is also reached through the deferred DP-init
        // path, where no lambda parameter is in scope.
        mStartSDKCallback.onStartSDKResult(true);
    }


    /**
     * 眼镜设备数据上报启动接口
     */
    public void startGlassesEventsReport() {
        // The report type is fixed at 0. The method has no isStartSdk guard, so it reaches native
        // code even before startup.
        int type = 0;
        Control.getInstance().nativeStartGlassesEventsReport(type);
        // The label passed here differs from the native method called; it only affects the log
        // line.
        checkError("nativeStartPropertyEventsReport");
    }

    /**
     * 停止SDK
     */
    public void stopSdk() {
        LogControl.d("stopSdk: start.");
        // State is cleared first, so guarded calls return their defaults at once and a pending DP
        // wait can never reach sdkSuccessConfig, even while the native teardown is still queued.
        mDpInitStateGSeries = false;
        mOnDpInitCallback = null;
        isStartSdk = false;
        // For Ethernet-series glasses, teardown goes through the ping helper's post instead of
        // running inline, which orders it after work already handed to that helper.
        if (isEthernetSeries) {
            mPingHelper.post(this::realStopSdk);
        } else {
            realStopSdk();
        }
    }

    private void realStopSdk() {
        // Teardown runs roughly in reverse of startup: stop logging, force-quit both app types,
        // de-initialize the glasses, stop the service, then destroy it.
        Startup.nativeStopDeviceLog();
        forceQuitApps(1);
        forceQuitApps(2);
        Startup.nativeGlassesDeInit();
        Startup.nativeStopService();
        Startup.nativeDestroyService();
        LogControl.d("stopSdk: end.");
    }

    /**
     * 设置2D，3D
     *
     * @param state 状态
     * @return
     */
    public boolean set2D3D(int state) {
        // On Ethernet-series glasses the state is applied as an EDID selection, followed by the
        // matching DP input mode; other glasses use the direct 2D/3D call.
        if (!isStartSdk()) {
            return false;
        }
        boolean result;

        if (isEthernetSeries) {
            result = Control.getInstance().nativeSetDpCurrentEdid(state);

            if (result) {
                // 状态 5~8 对应输入模式 1，其余为 0
                int mode = (state == 5 || state == 6 || state == 7 || state == 8) ? 1 : 0;
                Control.getInstance().nativeSetDpInputMode(mode);
            }

            LogControl.d("state", state, "nativeSetDpCurrentEdid result", result);
        } else {
            result = Control.getInstance().nativeSet2D3DMode(state);
            LogControl.d("state", state, "nativeSet2D3DMode result", result);
        }

        // Here the error code is checked only when the call failed, unlike most methods, which
        // check it every time.
        if (!result) {
            checkError();
        }
        return result;
    }


    /**
     * 获取2D，3D状态
     *
     * @return
     */
    public int get2D3D() {
        if (!isStartSdk()) {
            return -1;
        }
        int value;
        int result;
        // Returns the raw EDID index on Ethernet-series glasses and the 2D/3D mode on others, so
        // the same number can mean different things depending on the glasses series.
        if (isEthernetSeries) {
            result = Control.getInstance().nativeGetDpCurrentEdid();
            LogControl.d("nativeGetDpCurrentEdid result", result);
        } else {
            result = Control.getInstance().nativeGet2D3DMode();
            LogControl.d("nativeGet2D3DMode result", result);
        }
        value = result;

        checkError();
        return value;
    }

    /**
     * 设置DP左右输入模式 0 2D 1 3D
     *
     * @param mode
     */
    public boolean setDpInputMode(int mode) {
        if (!isStartSdk()) {
            return false;
        }
        // Sets the DP input mode directly; set2D3D also sets it, as a side effect, on
        // Ethernet-series glasses.
        boolean result = Control.getInstance().nativeSetDpInputMode(mode);
        LogControl.d("mode", mode, "nativeSetDpInputMode result", result);
        checkError();
        return result;
    }

    /**
     * 获取dp输入模式 0 2D 1 3D
     */
    public int getDpInputMode() {
        if (!isStartSdk()) {
            return -1;
        }
        int result = Control.getInstance().nativeGetDpInputMode();
        checkError();
        LogControl.d("nativeGetDpInputMode result", result);
        return result;
    }

    /**
     * onPause时调用
     *
     * @return true,调用暂停,false不允许调用
     */
    public boolean onNRPause() {
        if (!isStartSdk()) {
            return false;
        }
        // Pause and resume do not consult the native error code; only their boolean result is
        // returned.
        boolean result = Startup.nativeGlassesPause();
        LogControl.d("glassesControlPause", result);
        return result;
    }

    /**
     * onResume 时调用
     *
     * @return true,调用恢复,false不允许调用
     */
    public boolean onNRResume() {
        if (!isStartSdk()) {
            return false;
        }

        boolean result = Startup.nativeGlassesResume();
        LogControl.d("glassesControlResume", result);
        return result;
    }

    /**
     * 强制退出应用
     *
     * @param mode 类型
     */
    public void forceQuitApps(int mode) {
        LogControl.d("type", mode);
        // Has no isStartSdk guard, because realStopSdk calls it after isStartSdk has already been
        // cleared.
        Startup.nativeForceQuitApps(mode);
    }

    /**
     * 给控制器轨迹配置参数
     *
     * @param argsStr 配置参数
     */
    public void setControllerTrackingConfig(String argsStr) {
        LogControl.d("config", argsStr);
        // Passed to native code as is, with no start guard and no error check.
        Startup.nativeSetControllerTrackingConfig(argsStr);
    }


    /**
     * 获取眼镜当前状态
     *
     * @param state 状态标志
     * @return 状态字符串
     */
    public String getGlassesRunStatus(int state) {
        if (!isStartSdk()) {
            return "";
        }
        String result = Control.getInstance().nativeGetGlassesRunStatus(state);
        LogControl.d("flag=", state, "result=", result);
        checkError();
        return result;
    }


    public String getGlassesID() {

        if (!isStartSdk()) {
            return "";
        }

        // Only a non-empty value counts as cached, so an empty native result is asked for again on
        // the next call; the same rule applies to the other cached getters below.
        if (!TextUtils.isEmpty(mCacheModel.glassesID)) {
            LogControl.d("mCacheModel.glassesID=", mCacheModel.glassesID);
            return mCacheModel.glassesID;
        }

        String result = Control.getInstance().nativeGetGlassesID();
        mCacheModel.glassesID = result;
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    public String getCustomerSN() {

        if (!isStartSdk()) {
            return "";
        }

        // Same cache-or-query pattern as getGlassesID, keyed on customerSN.
        if (!TextUtils.isEmpty(mCacheModel.customerSN)) {
            LogControl.d("mCacheModel.customerSN=", mCacheModel.customerSN);
            return mCacheModel.customerSN;
        }

        String result = Control.getInstance().nativeGetCustomerSN();
        mCacheModel.customerSN = result;
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    public String getCustomerID() {
        if (!isStartSdk()) {
            return "";
        }

        if (!TextUtils.isEmpty(mCacheModel.customerID)) {
            LogControl.d("mCacheModel.customerID=", mCacheModel.customerID);
            return mCacheModel.customerID;
        }

        String result = Control.getInstance().nativeGetCustomerID();
        mCacheModel.customerID = result;
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    public String getProductWrapBoxSN() {
        if (!isStartSdk()) {
            return "";
        }

        if (!TextUtils.isEmpty(mCacheModel.productWrapBoxSN)) {
            LogControl.d("mCacheModel.productWrapBoxSN=", mCacheModel.productWrapBoxSN);
            return mCacheModel.productWrapBoxSN;
        }

        String result;
        // Ethernet-series glasses read this serial through the generic SN getter with selector 1;
        // other glasses have a dedicated call. Each branch reports errors under its own native
        // name.
        if (isEthernetSeries) {
            result = Control.getInstance().nativeGetGlassesSNValue(1);
            checkError("nativeGetGlassesSNValue");
        } else {
            result = Control.getInstance().nativeGetProductWrapBoxSN();
            checkError("nativeGetProductWrapBoxSN");
        }

        mCacheModel.productWrapBoxSN = result;
        LogControl.d("result=", result);

        return result;
    }

    public int getActivatedState() {
        if (!isStartSdk()) {
            return -1;
        }

        // Not cached; every call queries the device.
        int result = Control.getInstance().nativeGetActivatedState();
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    /**
     * @param state 0 关闭  1 开启
     * @return
     */
    public boolean setPowerState(int state) {
        if (!isStartSdk()) {
            return false;
        }

        boolean result = Control.getInstance().nativeSetPowerSaveEnable(state);
        LogControl.d("state", state, "result=", result);
        checkError();
        return result;
    }

    /**
     * 设置休眠时间
     * @param sleepTime
     * @return
     */
    public boolean setSleepTime(int sleepTime) {
        if (!isStartSdk()) {
            return false;
        }

        // Power saving is switched on first so that the sleep time applies; that call's result is
        // ignored, and only the sleep-time result is returned.
        setPowerState(1);
        boolean result = Control.getInstance().nativeSetSleepTime(sleepTime);
        LogControl.d("state", sleepTime, "result=", result);
        checkError();
        return result;
    }

    /**
     * 获取休眠时间
     * @return
     */
    public int getSleepTime() {
        if (!isStartSdk()) {
            return -1;
        }

        int result = Control.getInstance().nativeGetSleepTime();
        LogControl.d("result=", result);
        checkError();
        return result;
    }
    /**
     * 设置休眠等级
     * @param sleepLevel
     * @return
     */
    public boolean setSleepLevel(int sleepLevel) {
        if (!isStartSdk()) {
            return false;
        }

        boolean result = Control.getInstance().nativeSetPowerSaveSleepTimeLevel(sleepLevel);
        LogControl.d("state", sleepLevel, "result=", result);
        checkError();
        return result;
    }
    /**
     * 获取休眠等级
     * @return
     */
    public int getSleepLevel() {
        if (!isStartSdk()) {
            return -1;
        }

        int result = Control.getInstance().nativeGetPowerSaveSleepTimeLevel();
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    /**
     * 调用系统相机状态接口
     *
     * @param state 1：调用 0:不调用
     */
    public boolean setRGBCameraState(int state) {
        if (!isStartSdk()) {
            return false;
        }
        boolean result = Control.getInstance().nativeSetRgbCameraState(state);
        LogControl.d("state", state, "result=", result);
        checkError();
        return result;
    }


    /**
     * 传递profile参数
     *
     * @param profile 以Json形式传递的 profile数据
     */
    public int setUserProfile(NRUserProfile profile) {
        if (!isStartSdk()) {
            return -1;
        }

        // A null profile becomes an empty JSON string rather than being rejected. The native int
        // result is returned without an error-code check.
        String jsonStr = "";
        if (profile != null) {
            jsonStr = profile.toJson();
        }
        int result = Startup.nativeSetUserProfile(jsonStr);
        LogControl.d("jsonStr", jsonStr, "result=", result);

        return result;
    }

    /**
     * 获取支持的显示模式
     * 掩码位 0x2 对应 2，0x4 对应 3，0x8 对应 4
     *
     * @return list
     */
    public List<Integer> getSupportedDisplayMode() {
        List<Integer> list = new ArrayList<>();
        if (!isStartSdk()) {
            return list;
        }

        // A cached list is returned only if it is non-empty. The same list object goes to every
        // caller, so changing it changes the cache.
        if (mCacheModel.supportedDisplayMode != null && mCacheModel.supportedDisplayMode.size() > 0) {
            LogControl.d("mCacheModel.supportedDisplayMode=", mCacheModel.supportedDisplayMode);
            return mCacheModel.supportedDisplayMode;
        }

        long result = Control.getInstance().nativeGetSupportedDisplayModeMask();
        checkError();
        // Each set bit adds one mode number; for example, a mask of 0x6 gives [2, 3] and 0xA gives
        // [2, 4]. Bit 0 and bits above 0x8 are ignored.
        if ((result & 0x00000002) == 0x00000002) {
            list.add(2);
        }
        if ((result & 0x00000004) == 0x00000004) {
            list.add(3);
        }
        if ((result & 0x00000008) == 0x00000008) {
            list.add(4);
        }
        mCacheModel.supportedDisplayMode = list;
        LogControl.d("result=", result, "list=", list);
        return list;
    }


    /**
     * 获取屏幕亮度级别
     *
     * @return int
     */
    public int getBrightness() {
        if (!isStartSdk()) {
            return -1;
        }

        int result = Control.getInstance().nativeGetDisplayBrightnessLevel();
        LogControl.d("result=", result);
        checkError();
        return result;
    }


    /**
     * 设置屏幕亮度级别
     *
     * @param brightness 0为最暗，N-1为最亮
     */
    public boolean setBrightness(int brightness) {
        if (!isStartSdk()) {
            return false;
        }

        boolean result = Control.getInstance().nativeSetDisplayBrightnessLevel(brightness);
        LogControl.d("brightness=" + brightness, "result=", result);
        checkError();
        return result;
    }


    /**
     * 获取屏幕亮度级别的总数量
     *
     * @return int
     */
    public int getBrightnessLevelNumber() {
        if (!isStartSdk()) {
            return -1;
        }

        int result = Control.getInstance().nativeGetDisplayBrightnessLevelCount();
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    /**
     * 获取单片机固件版本
     *
     * @return String
     */
    public String getMcuFw() {
        if (!isStartSdk()) {
            return "";
        }

        if (!TextUtils.isEmpty(mCacheModel.mcu)) {
            LogControl.d("mCacheModel.mcu=", mCacheModel.mcu);
            return mCacheModel.mcu;
        }

        String result = Control.getInstance().nativeGetGlassesSystemVersion();
        mCacheModel.mcu = result;
        checkError();
        LogControl.d("mcu=", result);
        return result;
    }

    /**
     * 获取DP固件版本
     *
     * @return String
     */
    public String getDpFw() {
        if (!isStartSdk()) {
            return "";
        }
        if (!TextUtils.isEmpty(mCacheModel.dp)) {
            LogControl.d("mCacheModel.dp=", mCacheModel.dp);
            return mCacheModel.dp;
        }
        String result;
        if (isEthernetSeries) {
            result = Control.getInstance().nativeGetGlassesSWVersion();
        } else {
            result = Control.getInstance().nativeGetDPFwVersion();
        }

        mCacheModel.dp = result;
        checkError();
        LogControl.d("dp=", result);
        return result;
    }


    /**
     * 获取dsp固件版本
     *
     * @return String
     */
    public String getDspFw() {
        if (!isStartSdk()) {
            return "";
        }
        if (!TextUtils.isEmpty(mCacheModel.dsp)) {
            LogControl.d("mCacheModel.dsp=", mCacheModel.dsp);
            return mCacheModel.dsp;
        }
        String result = Control.getInstance().nativeGetGlassesDspVersion();
        checkError();
        mCacheModel.dsp = result;
        LogControl.d("dsp=", result);

        return result;
    }


    /**
     * 获取眼镜固件版本
     *
     * @return String
     */
    public String getGlassesFw() {
        if (!isStartSdk()) {
            return "";
        }
        // Each of the three version getters fills its own cache entry, so after the first call
        // this makes no native queries unless a version came back empty.
        String result = OtaHelper.buildUpFw(getMcuFw(), getDpFw(), getDspFw());
        LogControl.d("result=", result);
        return result;
    }

    /**
     * 获取ui镜像固件版本
     *
     * @return String
     */
    public String getGlassesUIFw(int glassType) {
        if (!isStartSdk()) {
            return "";
        }
        String result = OtaHelper.buildUpUIFw(glassType, getMcuFw(), getDpFw(), getDspFw());
        LogControl.d("glassesType=", glassType, "result=", result);
        return result;
    }

    /**
     * 获取内置升级包ui版本号
     */
    public String getGlassesInternalUIFw(int glassesType) {

        // Reads the version bundled with the app through the context, with no start guard, so it
        // works before the glasses are connected.
        String result = OtaHelper.getInternalUIFw(mContext, glassesType);
        LogControl.d("glassesType=", glassesType, "result=", result);

        return result;
    }


    /**
     * 关闭或者打开多次点击事件 比如: 长按
     *
     * @param flag
     */
    public boolean enableLongPress(boolean flag) {
        if (!isStartSdk()) {
            return false;
        }

        // Sends a fixed key type and key function and maps the boolean to flag 1 or 0; toggleKey
        // exposes the same native call with all three values open.
        int keyFunction = 3;
        int flags = 0;
        if (flag) {
            flags = 1; // enable
        }
        boolean result = Control.getInstance().nativeToggleKey(2, keyFunction, flags);
        LogControl.d("flag=", flag, "result=", result);
        checkError();
        return result;
    }


    /**
     * 开关屏幕
     *
     * @param flag 0,关屏;1开屏。
     */
    public boolean setDisplayState(int flag) {
        if (!isStartSdk()) {
            return false;
        }

        // The same flag is passed for both native parameters, so they are always switched
        // together.
        boolean result = Control.getInstance().nativeSetDisplayScreenEnable(flag, flag);
        LogControl.d("flag=", flag, "result=", result);
        checkError();
        return result;
    }


    /**
     * 操作KeyMap
     *
     * @param key_type
     * @param key_function
     * @param flags        0 disable  1 enable
     */
    public boolean toggleKey(int key_type, int key_function, int flags) {
        if (!isStartSdk()) {
            return false;
        }

        boolean result = Control.getInstance().nativeToggleKey(key_type, key_function,
                flags);
        LogControl.d("key_type=", key_type, "key_function=",
                key_function, "flag=", flags, "result=", result);
        checkError();
        return result;
    }

    /**
     * 设置默认启动屏幕的模式
     *
     * @param state 人眼视图 RGB(state=0),2D(state=1)
     */
    public boolean setDisplayDefaultStartMode(int state) {
        if (!isStartSdk()) {
            return false;
        }
        boolean result = Control.getInstance().nativeSetDisplayDefaultResolution(state);
        LogControl.d("state=", state, "result=", result);
        checkError();
        return result;
    }
    /**
     * 获取默认启动屏幕的模式
     *
     * @return
     */
    public int getDisplayDefaultStartMode() {
        if (!isStartSdk()) {
            return -1;
        }
        int result = Control.getInstance().nativeGetDisplayDefaultResolution();
        LogControl.d("result=", result);
        checkError();
        return result;
    }


    /**
     * 设置屏幕颜色模式 正常值null=0  冷暖模式=1  红绿模式=2  黄蓝模式=3  单色模式=4
     *
     * @param state  状态，范围0~4，具体模式值参考上
     */
    public boolean setScreenColorCalibrationType(int state) {
        if (!isStartSdk()) {
            return false;
        }

        boolean result = Control.getInstance().nativeSetDisplayColorCalibrationType(state);

        LogControl.d("state=", state, "result=", result);
        checkError();
        return result;
    }
    /**
     * 获取屏幕颜色模式 正常值null=0  冷暖模式=1  红绿模式=2  黄蓝模式=3  单色模式=4
     * @return
     */
    public int getScreenColorCalibrationType() {
        if (!isStartSdk()) {
            return -1;
        }
        int result = Control.getInstance().nativeGetDisplayColorCalibrationType();

        LogControl.d("result=", result);
        checkError();
        return result;
    }

    public void setNrLoaderSwitch(boolean flag) {
        if (!isStartSdk()) {
            return;
        }

        LogControl.d("flag=", flag);
        // Shorthand for setPropertyFlag on the nr_property_loader key, with true sent as 1 and
        // false as 0.
        Startup.nativeSetPropertyFlag("nr_property_loader", flag ? 1 : 0);
    }


    /**
     * 配置 SDK 调试开关
     *
     * @param key   属性名，如 nr_property_loader
     * @param value 属性值
     */

    public void setPropertyFlag(String key, int value) {
        if (!isStartSdk()) {
            return;
        }

        LogControl.d(key, value);
        Startup.nativeSetPropertyFlag(key, value);
    }


    /**
     * 获取property key
     */
    public List<String> getPropertyKeys() {
        List<String> keys = new ArrayList<>();

        if (!isStartSdk()) {
            return keys;
        }

        // The native result is cast to String[] and copied into a new list that the caller may
        // change freely.
        keys.addAll(Arrays.asList((String[]) Startup.nativeGetPropertyKeys()));
        LogControl.d("keys=", keys);
        return keys;
    }

    /**
     * 设置P-sensor开关状态
     *
     * @param state 0,关闭;1，开启P-sensor。
     */
    public boolean setPSensorSwitchState(int state) {
        if (!isStartSdk()) {
            return false;
        }

        boolean result = Control.getInstance().nativeSetProximityEnable(state);
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    /**
     * 获取PSensor开关状态
     *
     * @return
     */
    public int getPSensorSwitchState() {
        if (!isStartSdk()) {
            return -1;
        }

        int flag = Control.getInstance().nativeIsProximityEnable();
        LogControl.d("result=", flag);
        checkError();
        return flag;
    }

    /**
     * 重启眼镜
     */
    public boolean rebootGlasses() {
        if (!isStartSdk()) {
            return false;
        }
        boolean result = Control.getInstance().nativeRebootGlasses();
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    /**
     * 设置led彩色呼吸灯开启或关闭
     *
     * @param rgbValueArray ： 0~3分别表示 R、G、B、彩色呼吸灯模式（0：直接显示，1：开启彩色呼吸灯）
     */
    public boolean setLedRgbMode(int[] rgbValueArray) {
        if (!isStartSdk()) {
            return false;
        }
        // Exactly four entries are required, each between 0 and 255; any violation returns false
        // without calling native code.
        if (rgbValueArray == null || rgbValueArray.length != 4) {
            LogControl.d("rgbMode is null or length is not 4");
            return false;
        }

        for (int i = 0; i < rgbValueArray.length; i++) {
            if (rgbValueArray[i] < 0 || rgbValueArray[i] > 255) {
                LogControl.d("rgbMode item is out of range", "index=" + i, "value=" + rgbValueArray[i]);
                return false;
            }
        }

        Control.NRGlassesControlParams params = new Control.NRGlassesControlParams();
        // Values above 127 become negative bytes in the cast; for example, 200 is stored as -56.
        // getLedRgbMode masks them back to 200.
        params.glasses_control_params = new byte[]
                {
                        (byte) rgbValueArray[0],
                        (byte) rgbValueArray[1],
                        (byte) rgbValueArray[2],
                        (byte) rgbValueArray[3]
                };
        boolean result = Control.getInstance().nativeSetLedRgbMode(params);
        LogControl.d("result=", result, Arrays.toString(params.glasses_control_params));
        checkError();
        return result;
    }

    /**
     * 获取led彩色呼吸灯模式
     */
    public int[] getLedRgbMode() {
        if (!isStartSdk()) {
            return new int[]{-1, -1, -1, -1};
        }

        Control.NRGlassesControlParams params = Control.getInstance().nativeGetLedRgbMode();
        // Entries the device does not return stay at -1, so a short array leaves the tail at -1.
        int[] value = {-1, -1, -1, -1};

        if (params.glasses_control_params == null) {
            LogControl.d("result=", params, "params.glasses_control_params==null");
            return value;
        }
        // If the native array has more than four bytes, the out-of-bounds write is caught and
        // logged, and the first four decoded values are kept.
        try {
            for (int index = 0; index < params.glasses_control_params.length; index++) {
                // Masking with 0xff reads each byte as unsigned, so 0 to 255 round-trip unchanged.
                value[index] = (0xff & params.glasses_control_params[index]);
            }
        } catch (Exception e) {
            LogControl.d("result=", params, "getLedRgbMode error");
        }
        LogControl.d("result=", params, Arrays.toString(value));
        checkError();
        return value;
    }

    /**
     * 设置电致变色级别
     */
    public boolean setElectrochromicLevel(int state) {
        if (!isStartSdk()) {
            return false;
        }

        boolean result = Control.getInstance().nativeSetEcLevel(state);
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    /**
     * 获取电致变色级别
     */
    public int getElectrochromicLevel() {
        if (!isStartSdk()) {
            return -1;
        }

        int result = Control.getInstance().nativeGetEcLevel();
        LogControl.d("result=", result);
        checkError();
        return result;
    }
    
    
    /**
     * 获取电致变色级别分级数
     */
    public int getElectrochromicTotalLevel() {
        if (!isStartSdk()) {
            return -1;
        }

        int result = Control.getInstance().nativeGetEcLevelCount();
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    /**
     * 获取眼镜佩戴状态
     */
    public int getPSensorIsWearing() {
        if (!isStartSdk()) {
            return -1;
        }

        int flag = Control.getInstance().nativeGetProximityWearingState();
        LogControl.d("result=", flag);
        checkError();
        return flag;
    }
    
    
    /**
     * 获取彩色摄像头插拔状态
     *
     * @return
     */
    public int getRGBCameraPluginState() {
        if (!isStartSdk()) {
            return -1;
        }
        int result = Control.getInstance().nativeGetRgbCameraPluginState();
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    
    /**
     * 获取对外存储状态
     *
     * @return
     */
    public int getStorageState() {
        if (!isStartSdk()) {
            return -1;
        }
        int result = Control.getInstance().nativeGetStorageMode();
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    /**
     * 设置对外存储状态
     *
     * @param state state
     */
    public boolean setStorageState(int state) {
        if (!isStartSdk()) {
            return false;
        }
        boolean result = Control.getInstance().nativeSetStorageMode(state);

        LogControl.d("state=" + state, "result=", result);
        checkError();
        return result;
    }


    /**
     * 获取广角相机启动状态
     *
     * @return
     */
    public int getGlassesUltraWideEnable() {
        if (!isStartSdk()) {
            return -1;
        }
        int result = Control.getInstance().nativeGetGlassesUltraWideEnable();
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    /**
     * 设置广角相机启动状态
     *
     * @param state state
     */
    public boolean setGlassesUltraWideEnable(int state) {
        if (!isStartSdk()) {
            return false;
        }
        boolean result = Control.getInstance().nativeSetGlassesUltraWideEnable(state);

        LogControl.d("state=" + state, "result=", result);
        checkError();
        return result;
    }
    
    /**
     * 眼镜中心点校准
     *
     * @return
     */
    public boolean recenterGlasses() {
        if (!isStartSdk()) {
            return false;
        }
        boolean result = Control.getInstance().nativeRecenterGlasses();
        LogControl.d("result=", result);
        checkError();
        return result;
    }

    /**
     * 设置温度状态处理操作
     *
     * @param temperature_state  温度状态
     * @param profile_enable     profile_enable ： 0则是关闭，1则是打开
     * @return
     */
    public boolean setTemperatureStateProcessEnable(int temperature_state, int profile_enable) {
        if (!isStartSdk()) {
            return false;
        }
        // Both values go to native code unchecked; the log records the pair so that a rejected
        // combination can be traced.
        boolean result = Control.getInstance().nativeSetTemperatureStateProcessEnable(temperature_state, profile_enable);
        LogControl.d("result=", result, "TemperatureState=" + temperature_state + " enableValue=" + profile_enable);
        checkError();
        return result;
    }

    /**
     * 获取温度状态处理操作Profile
     *
     * @param temperature_state 温度状态
     * @return
     */
    public int getGlassesUltraWideEnable(int temperature_state) {
        // Despite sharing its name with the camera getter, this overload returns the
        // temperature-state process setting for the given state.
        if (!isStartSdk()) {
            return -1;
        }
        int result = Control.getInstance().nativeGetTemperatureStateProcessEnable(temperature_state);
        LogControl.d("result=", result, "TemperatureState=" + temperature_state);
        checkError();
        return result;
    }


    /**
     * 启动设备日志
     */
    public void startDeviceLog() {
        // No start guard; stopSdk's teardown is the counterpart that stops the device log.
        Startup.nativeStartDeviceLog();
    }


    /**
     * 设置眼镜的场景模式
     * @param state 场景模式
     * @return
     */
    public boolean setGlassesSceneMode(int state) {
        if (!isStartSdk()) {
            return false;
        }
        // Like the other setters, this returns the native result and reports any nonzero native
        // error code through the callback.
        boolean result = Control.getInstance().nativeSetGlassesSceneMode(state);
        LogControl.d("result=", result, "state=" + state);
        checkError();
        return result;
    }
}
