package com.beltetec.mergeaar;

import com.beltetec.glasses.servicesdk.NRServiceControl;
import com.beltetec.glasses.servicesdk.type.Glasses2D3D;
import com.beltetec.glassesdisplayplugevent.GlassesInitSetting;
import com.beltetec.glassesdisplayplugevent.helper.GlassesType;
import com.beltetec.logcontrol.LogControl;
import com.beltetec.mergeaar.callback.IGlassesStatus;
import com.beltetec.mergeaar.callback.IResultCallback;
import com.beltetec.nebula.controlmanager.GlassesManager;
import com.beltetec.nebula.controlmanager.control.callback.AbstractConnectCallback;

import org.velreren.context.QyContext;

/**
 * One face for the glasses SDK: GlassesManager finds the glasses and gets the USB permission, then
 * NRServiceControl starts the SDK with the licence given to init. The status listener hears
 * notSupportGlasses (no glasses attached), sdkSuccess, sdkFailed (start refused, or a permission
 * refused) and disconnect (glasses unplugged).
 */
public class XREALManager {

    private static volatile XREALManager sInstance;

    private String mLicense;
    private IGlassesStatus mIGlassesStatus;
    private IResultCallback<Boolean> mStartCallback;
    private NRServiceControl mNRServiceControl;
    private volatile boolean mSdkSuccess;

    public static XREALManager getInstance() {
        if (sInstance == null) {
            synchronized (XREALManager.class) {
                if (sInstance == null) {
                    sInstance = new XREALManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Readies the glasses code on the application's context and keeps the licence for start.
     */
    public void init(String license) {
        LogControl.d();
        mLicense = license;
        GlassesInitSetting.getInstance().init(QyContext.getAppContext());
    }

    public void setIGlassesStatus(IGlassesStatus glassesStatus) {
        mIGlassesStatus = glassesStatus;
    }

    /**
     * @return the type of the attached glasses (GlassesType), NO_GLASSES also before init
     */
    public int getGlassesType() {
        if (GlassesInitSetting.getInstance().getContext() == null) {
            return GlassesType.NO_GLASSES;
        }
        return GlassesInitSetting.getInstance().checkGlassesType();
    }

    /**
     * Connects the attached glasses and starts the SDK; the callback hears whether it started. It
     * hears again each time the glasses are plugged in and the SDK starts or fails anew.
     */
    public void start(IResultCallback<Boolean> callback) {
        mStartCallback = callback;
        if (getGlassesType() == GlassesType.NO_GLASSES) {
            LogControl.d("no glasses");
            onResult(IGlassesStatus.Status.notSupportGlasses, false);
            return;
        }
        GlassesManager.getInstance().startGlasses(mConnectCallback);
    }

    private final AbstractConnectCallback mConnectCallback = new AbstractConnectCallback() {
        @Override
        public void onConnect() {
            mNRServiceControl = GlassesManager.getInstance().getNRServiceControl(null);
            mNRServiceControl.setLicense(mLicense);
            mNRServiceControl.startSdk(ok -> onResult(ok ? IGlassesStatus.Status.sdkSuccess
                    : IGlassesStatus.Status.sdkFailed, ok));
        }

        @Override
        public void onDisconnect() {
            mSdkSuccess = false;
            notifyStatus(IGlassesStatus.Status.disconnect);
        }

        @Override
        public void onUSBPermission(String message, boolean isSuccess) {
            super.onUSBPermission(message, isSuccess);
            if (!isSuccess) {
                onResult(IGlassesStatus.Status.sdkFailed, false);
            }
        }

        @Override
        public void onRunPermission(boolean isSuccess, String message) {
            super.onRunPermission(isSuccess, message);
            if (!isSuccess) {
                onResult(IGlassesStatus.Status.sdkFailed, false);
            }
        }
    };

    private void onResult(IGlassesStatus.Status status, boolean started) {
        mSdkSuccess = started;
        notifyStatus(status);
        if (mStartCallback != null) {
            mStartCallback.onResult(started);
        }
    }

    private void notifyStatus(IGlassesStatus.Status status) {
        LogControl.d(status);
        if (mIGlassesStatus != null) {
            mIGlassesStatus.onGlassesStatus(status);
        }
    }

    public boolean isSdkSuccess() {
        return mSdkSuccess;
    }

    /**
     * @return the glasses' serial number, "" until the SDK has started
     */
    public String getSN() {
        return mNRServiceControl == null ? "" : mNRServiceControl.getProductWrapBoxSN();
    }

    public void switchTo2D(IResultCallback<Boolean> callback) {
        switchTo(Glasses2D3D.DEFAULT_2D_1080, callback);
    }

    public void switchTo3D(IResultCallback<Boolean> callback) {
        switchTo(Glasses2D3D.DEFAULT_3D_1080_60_HZ, callback);
    }

    /**
     * The glasses show side by side as in 3D; that both halves hold one picture is the picture's
     * matter.
     */
    public void switchTo2DSBS(IResultCallback<Boolean> callback) {
        switchTo(Glasses2D3D.DEFAULT_3D_1080_60_HZ, callback);
    }

    private void switchTo(int mode, IResultCallback<Boolean> callback) {
        boolean result = mNRServiceControl != null && mNRServiceControl.set2D3D(mode);
        LogControl.d("mode=", mode, "result=", result);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * @return 0 while the glasses show 3D, 1 while they show 2D, -1 until the SDK has started
     */
    public int is3DDisplay() {
        int mode = mNRServiceControl == null ? -1 : mNRServiceControl.get2D3D();
        if (mode < 0) {
            return -1;
        }
        return mode == Glasses2D3D.DEFAULT_2D_1080 ? 1 : 0;
    }
}
