/*
 * Lazily created singleton that runs the glasses connection state machine held in mGlassesState.
 * startGlasses checks the config, the detected type and the camera permission, then builds an
 * IGlasses through the factory and starts polling on a background thread. Polling reports back
 * through mPermissionResult, which moves the state to usb_connect; plug-out or a failed result
 * moves it to usb_disconnect and stops the SDK. USB plug-in events and attach intents re-enter
 * startGlasses with the callback from the last external call. otaStart and otaFinish swap in a
 * separate permission listener for the check after an update. Activity lifecycle callbacks are
 * registered on usb_connect and removed on usb_disconnect, and they forward pause and resume to
 * the NRServiceControl.
 */
package com.beltetec.nebula.controlmanager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import com.beltetec.glasses.servicesdk.AbsNRCallback;
import com.beltetec.glasses.servicesdk.NRServiceControl;
import com.beltetec.glassesdisplayplugevent.GlassesInitSetting;
import com.beltetec.glassesdisplayplugevent.IGlassesEvent;
import com.beltetec.glassesdisplayplugevent.display.DisplayObserverHelper;
import com.beltetec.glassesdisplayplugevent.helper.GlassesThreadHelper;
import com.beltetec.glassesdisplayplugevent.helper.GlassesType;
import com.beltetec.glassesdisplayplugevent.helper.GlassesTypeUtil;
import com.beltetec.logcontrol.LogControl;
import com.beltetec.nebula.controlmanager.control.callback.IOtaFinishUsbCheckCallback;
import com.beltetec.nebula.controlmanager.control.callback.OnConnectCallback;
import com.beltetec.nebula.controlmanager.control.glasses.GlassesFactory;
import com.beltetec.nebula.controlmanager.control.glasses.IGlasses;

import java.util.List;

public class GlassesManager {

  public enum GlassesState {
    /**
     * 未初始化状态(第一次 或者断开连接后 或者 不支持的设备状态，都需要调用 startGlasses)
     */
    uninitialized,

    /**
     * poll插件时权限申请流程中,需要先调用GlassesManager.startGlasses
     * 获取权限后，需要调用GlassesManager.startGlasses()
     * 获取权限后再拒绝权限，这时如果要继续使用，则需要调用requestRejectPermission
     */
    start_polling,

    /**
     * usb连接上
     */
    usb_connect,

    /**
     * usb断开连接
     */
    usb_disconnect,

    /**
     * usb ota 中
     */
    usb_ota,
  }

  /**
   * volatile together with the double-checked lock in getInstance lets other threads see a fully
   * constructed instance.
   */
  private volatile static GlassesManager sInstance;

  private Context mContext;
  private NRServiceControl mNRServiceControl;
  private GlassesState mGlassesState = GlassesState.uninitialized;
  private OnConnectCallback mConnectCallback;
  private IGlasses mGlasses;

  private int mGlassesType;
  /**
   * Replaced by setGlassesConfig; startGlasses reads it on each call, so a new config applies from
   * the next start.
   */
  private GlassesConfig mGlassesConfig = new GlassesConfig.Builder().build();
  private IOtaFinishUsbCheckCallback mUsbCheckCallback;

  /**
   * Field initializers run before this body, so both listeners already exist when registered. If
   * the shared context is null, lifecycle registration is skipped later.
   */
  private GlassesManager() {
    mContext = GlassesInitSetting.getInstance().getContext();

    GlassesInitSetting.getInstance().registerIDisplayEvent(mIDisplayEvent);
    GlassesInitSetting.getInstance().registerIUsbPlugEvent(mIUsbPlugEvent);
  }

  public static GlassesManager getInstance() {
    if (sInstance == null) {
      synchronized (GlassesManager.class) {
        if (sInstance == null) {
          sInstance = new GlassesManager();
        }
      }
    }
    return sInstance;
  }

  public static void setGlassesConfig(GlassesConfig config) {
    GlassesManager.getInstance().mGlassesConfig = config;
  }

  /**
   * Each state change also re-syncs activity lifecycle registration with the new state.
   */
  private void changeGlassesState(GlassesState state) {
    LogControl.d("current state =" + mGlassesState, "change to=" + state);
    mGlassesState = state;
    _registerActivityLifecycle(mGlassesState);
  }

  public GlassesState getGlassesState() {
    LogControl.d("mGlassesState =" + mGlassesState);
    return mGlassesState;
  }

  IGlassesEvent.IDisplayEvent mIDisplayEvent = new IGlassesEvent.IDisplayEvent() {
    @Override
    public void onDisplayAdd(int glassesType, int width, int height) {
      LogControl.d("glassesType=", glassesType, width, height);
    }

    @Override
    public void onDisplayRemove(int glassesType, int width, int height) {
      LogControl.d("glassesType=", glassesType, width, height);
      if (glassesType < 0) return;

      // Only the removal of a display with exactly the MR width and height is reported as a switch
      // to 2D.
      if (DisplayObserverHelper.MR_DISPLAY_WIDTH == width && DisplayObserverHelper.MR_DISPLAY_HEIGHT == height) {
        if (mConnectCallback != null) {
          mConnectCallback.onHardwareTo2D();
        }
      }
    }
  };

  private final IGlassesEvent.IUsbPlugEvent mIUsbPlugEvent = new IGlassesEvent.IUsbPlugEvent() {
    @Override
    public void onPlugIn(int glassesType) {
      //glassesType  返回当前收到广播的  iglasses的id
      LogControl.d("glassesType=", glassesType, "current state =" + mGlassesState);
      // A plug-in is acted on only after the app has called startGlasses once and stored a
      // callback. intern=true skips the "already connected" replay, so only the uninitialized and
      // usb_disconnect states proceed.
      if (mConnectCallback == null) {
        LogControl.d("mConnectCallback is null , not handle.");
        return;
      }

      startGlasses(true, mConnectCallback);
    }

    @Override
    public void onPlugOut() {
      LogControl.d("断开连接", "current state =" + mGlassesState);
      handleUsbDisconnect();
    }
  };

  /**
   * Ignored during OTA, so an unplug while updating does not tear anything down, and ignored when
   * already disconnected, so repeated events give one onDisconnect.
   */
  private void handleUsbDisconnect() {
    if (mGlassesState == GlassesState.usb_ota) {
      LogControl.d("current state =" + mGlassesState, "not handle");
      return;
    }

    if (mGlassesState == GlassesState.usb_disconnect) {
      LogControl.d("current state =" + mGlassesState, "not handle");
      return;
    }
    // The state is set first, which unregisters the lifecycle callbacks before the app hears
    // onDisconnect.
    changeGlassesState(GlassesState.usb_disconnect);
    if (mConnectCallback != null) {
      GlassesThreadHelper.postMain(() -> mConnectCallback.onDisconnect());
    }

    LogControl.d("断开连接后 自动 关闭sdk");
    if (mNRServiceControl != null) {
      mNRServiceControl.stopSdk();
    }
  }

  public void startGlasses(OnConnectCallback connectCallback) {
    startGlasses(false, connectCallback);
  }

  /**
   * Example: state usb_disconnect, detected type ELLA, camera not granted. onGlassesType is
   * posted, then onRunPermission(false, CAMERA), and the state returns to uninitialized, so the
   * app must call startGlasses again after granting.
   */
  private void startGlasses(boolean intern, OnConnectCallback connectCallback) {
    LogControl.e("intern=" + intern, "current state = " + mGlassesState);
    LogControl.d(mGlassesConfig.toString());
    if (connectCallback == null) {
      LogControl.e("connectCallback == null");
      return;
    }

    mConnectCallback = connectCallback;

    // External calls while connected only replay onConnect on the main thread. Internal calls fall
    // through to canHandle, which rejects usb_connect.
    if (!intern && mGlassesState == GlassesState.usb_connect) {
      LogControl.e("current state =" + mGlassesState, "already connect. to callback connect.");
      GlassesThreadHelper.postMain(() -> {
        if (mConnectCallback != null) {
          mConnectCallback.onConnect();
        }
      });
      return;
    }

    // From start_polling, usb_connect (internal calls) or usb_ota, the call logs and does nothing.
    boolean canHandle = mGlassesState == GlassesState.uninitialized ||
        mGlassesState == GlassesState.usb_disconnect;

    if (!canHandle) {
      LogControl.e("current state =" + mGlassesState, "not handle.");
      return;
    }

    mGlassesType = GlassesTypeUtil.checkGlassesType();
    List<Integer> notSupportDevices = mGlassesConfig.getNotSupportDevices();
    LogControl.d("notSupportDevices =" + notSupportDevices);

    //config 检查是否需要忽视
    if (notSupportDevices != null) {
      if (notSupportDevices.contains(mGlassesType)) {
        //改变状态
        changeGlassesState(GlassesState.uninitialized);
        LogControl.d("config not support this device");
        return;
      }
    }

    //开始polling
    changeGlassesState(GlassesState.start_polling);

    LogControl.e("current glasses is", mGlassesType);
    if (mGlassesType == GlassesType.NO_GLASSES) {
      changeGlassesState(GlassesState.uninitialized);
      return;
    }

    if (mConnectCallback != null) {
      GlassesThreadHelper.postMain(() -> mConnectCallback.onGlassesType(mGlassesType));
    }

    // The camera permission is only checked here, never requested; the app is told through
    // onRunPermission.
    if (mGlassesType == GlassesType.ELLA_GLASSES || mGlassesType == GlassesType.FLORA_GLASSES) {
      LogControl.e("ella glasses check camera permission");
      if (!hasRunPermission(mContext, Manifest.permission.CAMERA)) {
        LogControl.e("mGlassesType=" + mGlassesType, "glasses not camera permission.");
        GlassesThreadHelper.postMain(() -> mConnectCallback.onRunPermission(false, Manifest.permission.CAMERA));
        changeGlassesState(GlassesState.uninitialized);
        return;
      }
    }

    // A new IGlasses is made on every successful start, wired to the normal listener, and polling
    // runs off the caller's thread.
    mGlasses = GlassesFactory.create(mGlassesType, mPermissionResult);
    GlassesThreadHelper.post(() -> {
      mGlasses.startPolling();
    });
  }

  /**
   * Restarts polling on the existing mGlasses, and only while the state is start_polling, for when
   * the user later denies a permission they had granted.
   */
  public void requestRejectPermission() {
    LogControl.d("current state =" + mGlassesState);
    if (mGlassesState != GlassesState.start_polling) {
      LogControl.d("not start_polling return !!");
      return;
    }

    GlassesThreadHelper.post(() -> {
      mGlasses.startPolling();
    });
  }

  /**
   * Routes polling results: USB permission messages are forwarded on the main thread.
   * onConnect(true) moves to usb_connect once and ignores a repeat; onConnect(false) is handled
   * like an unplug.
   */
  private final IGlasses.IPermissionResult mPermissionResult = new IGlasses.IPermissionResult() {
    @Override
    public void onUSBPermission(String message, boolean isSuccess) {
      GlassesThreadHelper.postMain(() -> {
        if (mConnectCallback != null) {
          mConnectCallback.onUSBPermission(message, isSuccess);
        }
      });
    }

    @Override
    public void onConnect(boolean result) {
      LogControl.d("权限申请结果=", result);
      if (result) {
        //2次同样的权限结果不处理
        if (mGlassesState == GlassesState.usb_connect) {
          LogControl.d("current state =" + mGlassesState, "not handle");
          return;
        }
        changeGlassesState(GlassesState.usb_connect);
        GlassesThreadHelper.postMain(() -> {
          if (mConnectCallback != null) {
            mConnectCallback.onConnect();
          }
        });
      } else {
        handleUsbDisconnect();
      }
    }
  };

  /**
   * Some phones deliver the USB attach only as a new intent, so an attach intent is handled the
   * same way as onPlugIn; other actions are ignored.
   */
  public void sendOnNewIntent(Intent intent) {
    if (!UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
      return;
    }
    LogControl.d("一些手机可能无法收到广播,但是可以收到newIntent", "current state =" + mGlassesState, "mConnectCallback=" + mConnectCallback);

    if (mConnectCallback == null) {
      LogControl.d("mConnectCallback is null , not handle.");
      return;
    }

    startGlasses(true, mConnectCallback);
  }

  Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    // While connected, each resume checks the glasses type again. If the glasses are gone
    // (NO_GLASSES), it disconnects, which also unregisters these callbacks.
    @Override
    public void onActivityResumed(Activity activity) {
      if (mGlassesState == GlassesState.usb_connect) {
        mGlassesType = GlassesTypeUtil.checkGlassesType();
        LogControl.e("current glasses is", mGlassesType, "if -1 ,can go callback  disconnect .");
        if (mGlassesType == GlassesType.NO_GLASSES) {
          handleUsbDisconnect();
          return;
        }
      }

      // With autoPauseResume off, resume and pause are left to the app.
      if (!mGlassesConfig.isAutoPauseResume()) {
        LogControl.d("mGlassesConfig .isAutoPauseResume()=", mGlassesConfig.isAutoPauseResume());
        return;
      }

      if (mNRServiceControl != null) {
        mNRServiceControl.onNRResume();
      }
    }

    @Override
    public void onActivityPaused(Activity activity) {
      if (!mGlassesConfig.isAutoPauseResume()) {
        LogControl.d("mGlassesConfig .isAutoPauseResume()=", mGlassesConfig.isAutoPauseResume());
        return;
      }

      if (mNRServiceControl != null) {
        mNRServiceControl.onNRPause();
      }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  };


  /**
   * Checks the app's own package through PackageManager; the result is true only for
   * PERMISSION_GRANTED.
   */
  private boolean hasRunPermission(Context context, String permission) {
    boolean hasRunPermission = (
        context.getPackageManager().checkPermission(permission, context.getPackageName())
            == PackageManager.PERMISSION_GRANTED
    );
    LogControl.d("permission=", hasRunPermission);
    return hasRunPermission;
  }

  /**
   * One-shot listener for the check after an update. It restores mPermissionResult before acting,
   * so later polling results take the normal path.
   */
  private final IGlasses.IPermissionResult mOtaPermissionResult = new IGlasses.IPermissionResult() {
    @Override
    public void onUSBPermission(String message, boolean isSuccess) {
      GlassesThreadHelper.postMain(() -> {
        if (mConnectCallback != null) {
          mConnectCallback.onUSBPermission(message, isSuccess);
        }
      });
    }

    @Override
    public void onConnect(boolean result) {
      LogControl.d("连接结果", result);
      LogControl.d("change permission to normal usb check ");
      mGlasses.setIPermissionResult(mPermissionResult);
      if (result) {
        otaFinishCheckSuccess();
      } else {
        handleUsbDisconnect();
      }
    }
  };

  /**
   * Notifies mUsbCheckCallback, not mConnectCallback. The SDK stopped in otaStart is not restarted
   * here; the caller has to start it.
   */
  private void otaFinishCheckSuccess() {
    changeGlassesState(GlassesState.usb_connect);
    GlassesThreadHelper.postMain(() -> {
      if (mUsbCheckCallback != null) {
        mUsbCheckCallback.onConnect();
      }
    });
    LogControl.d("ota finish check success, need to call startSDK.");
  }

  /**
   * OTA may begin only from usb_connect. It stops a running SDK, and usb_ota makes
   * handleUsbDisconnect ignore unplug events. Lifecycle callbacks stay registered, since only
   * usb_connect and usb_disconnect change them.
   */
  public void otaStart() {
    LogControl.d("current state =" + mGlassesState);
    if (mGlassesState == GlassesState.usb_ota) {
      LogControl.d("current state =" + mGlassesState, "same GlassesState not handle.");
      return;
    }
    if (mGlassesState != GlassesState.usb_connect) {
      LogControl.d("current state =" + mGlassesState, "State error , not ota.");
      return;
    }

    if (mNRServiceControl != null && mNRServiceControl.isStartSdk()) {
      mNRServiceControl.stopSdk();
    }

    changeGlassesState(GlassesState.usb_ota);
  }

  public void otaFinish(boolean otaResult, IOtaFinishUsbCheckCallback callback) {
    LogControl.d("otaResult=" + otaResult);
    // A failed update ends like a disconnect, but the SDK is stopped only if isStartSdk reports it
    // running.
    if (!otaResult) {
      changeGlassesState(GlassesState.usb_disconnect);
      if (mConnectCallback != null) {
        GlassesThreadHelper.postMain(() -> mConnectCallback.onDisconnect());
      }

      LogControl.d("ota 失败后 自动关闭 sdk");
      if (mNRServiceControl != null && mNRServiceControl.isStartSdk()) {
        mNRServiceControl.stopSdk();
      }

      return;
    }

    // With no callback, or for ELLA glasses, success is reported at once. Other types poll again
    // in start_polling with the OTA listener; unlike startGlasses, this poll runs on the calling
    // thread.
    if (callback == null) {
      LogControl.d("callback=null to success.");
      otaFinishCheckSuccess();
      return;
    }

    mUsbCheckCallback = callback;

    if (mGlassesType == GlassesType.ELLA_GLASSES) {
      LogControl.d("glasses is Ella, to success.");
      otaFinishCheckSuccess();
    } else {
      LogControl.d("change permission to ota finish check ");
      mGlasses.setIPermissionResult(mOtaPermissionResult);
      changeGlassesState(GlassesState.start_polling);
      mGlasses.startPolling();
    }
  }

  /**
   * Created once. The first call's callback is kept, and absNRCallback is ignored on later calls.
   */
  public NRServiceControl getNRServiceControl(AbsNRCallback absNRCallback) {
    if (mNRServiceControl == null) {
      mNRServiceControl = new NRServiceControl(mContext, absNRCallback);
    }
    return mNRServiceControl;
  }

  /**
   * 注册和反注册
   **/
  private void _registerActivityLifecycle(GlassesState state) {
    if (mContext == null) {
      LogControl.d("context = null");
      return;
    }

    // Unregistering first keeps a repeated usb_connect from registering the callbacks twice.
    // States other than usb_connect and usb_disconnect leave registration unchanged.
    if (state == GlassesState.usb_connect) {
      LogControl.d(state, " to register activity lifecycle");
      ((Application) mContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
      ((Application) mContext.getApplicationContext()).registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    if (state == GlassesState.usb_disconnect) {
      LogControl.d(state, "to unregister activity lifecycle");
      ((Application) mContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

  }
}
