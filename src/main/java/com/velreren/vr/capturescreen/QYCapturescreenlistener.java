/*
 * Turns two broadcasts, one for recording and one for screen capture, into calls on a single
 * CapturescreenCallback. Each call passes the broadcast's action_type extra, or -1 when the extra
 * is absent. Start registers both receivers on the application context and Stop unregisters them,
 * so Stop must follow a Start on the same object. CaptureIsRecording reads a system property
 * instead of using the broadcasts.
 */
package com.velreren.vr.capturescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;
import com.velreren.vr.permission.QYPermission;

import java.lang.reflect.Method;

/**
 * @Description:截屏状态监听
 */

public class QYCapturescreenlistener {
    private static final String TAG = QYPermission.class.getSimpleName();
    private CapturescreenCallback mCallback;

    public void setCallback(CapturescreenCallback callback) {
        this.mCallback = callback;
    }

    BroadcastReceiver receiverRECORD = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int key = intent.getIntExtra("action_type", -1);
            Log.e(TAG, "截屏" + key);
            // The callback can be set or replaced at any time, even after registration; broadcasts
            // that arrive while none is set are dropped.
            if (mCallback != null) {
                mCallback.onRecord(key);
            }
        }
    };
    BroadcastReceiver receiverCAPTURE = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int key = intent.getIntExtra("action_type", -1);
            Log.e(TAG, "截图" + key);
            if (mCallback != null) {
                mCallback.onCapture(key);
            }
        }
    };

    /**
     * Registers on the application context, so the receivers stay active regardless of activity
     * lifecycles until Stop is called.
     */
    public void Startcapturescreenlistener() {
        Logger.i(TAG, "Startcapturescreenlistener : ");
        IntentFilter filter = new IntentFilter("pvr.intent.action.ACTION_RECORD");
        VRApplication.getInstance().registerReceiver(receiverRECORD, filter);

        IntentFilter filter2 = new IntentFilter("pvr.intent.action.ACTION_CAPTURE");
        VRApplication.getInstance().registerReceiver(receiverCAPTURE, filter2);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * calling this without a prior Start fails.
     */
    public void Stopcapturescreenlistener() {
        Logger.i(TAG, "Stopcapturescreenlistener : ");
        VRApplication.getInstance().unregisterReceiver(receiverRECORD);
        VRApplication.getInstance().unregisterReceiver(receiverCAPTURE);
    }

    public boolean CaptureIsRecording() {
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection; any
            // failure is printed and treated as not recording.
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            String pvr_screen_action = (String) get.invoke(null, "pvr.screen.action");
            // Only the exact value "record" counts; null, empty or any other value returns false.
            if ("record".equals(pvr_screen_action)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
