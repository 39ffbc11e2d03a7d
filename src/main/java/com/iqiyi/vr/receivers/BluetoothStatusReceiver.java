/*
 * Turns Bluetooth system broadcasts into calls on a single OnReceiveCallBack. Callers get one
 * shared instance from getInstance, so the object SystemInfo registers for these actions is the
 * one it later unregisters and the one setCallback configures. Adapter on/off changes go to
 * onOnOffChange and ACL link events go to onConnChanage. With no callback set, events are only
 * logged, and any exception while handling a broadcast is logged and not rethrown.
 */
package com.iqiyi.vr.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BluetoothStatusReceiver extends BroadcastReceiver {

    private static String TAG = BluetoothStatusReceiver.class.getName();
    /**
     * Created on the first getInstance call and kept for the life of the process, so callers share
     * one receiver and one callback.
     */
    private static BluetoothStatusReceiver _instance;
    /**
     * Holds one listener at a time: setCallback replaces it, and null stops delivery.
     */
    private OnReceiveCallBack mOnReceiveCallBack;

    public static BluetoothStatusReceiver getInstance() {
        if (_instance == null) {
            _instance = new BluetoothStatusReceiver();
        }
        return _instance;
    }

    public void setCallback(OnReceiveCallBack mOnReceiveCallBack) {
        this.mOnReceiveCallBack = mOnReceiveCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Log.i(TAG, "onReceive:" + action);
            // The state extra defaults to STATE_OFF when absent. Transitional values such as
            // STATE_TURNING_ON are passed through unchanged.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                if (mOnReceiveCallBack != null) {
                    mOnReceiveCallBack.onOnOffChange(blueState);
                }
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int stateChange = 0;
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Bundle bd = intent.getExtras();
                stateChange = bd.getInt(BluetoothAdapter.EXTRA_CONNECTION_STATE);
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {//已连接
                // The device comes from the broadcast extra and is null if that extra is missing.
                // The state passed is a fixed BluetoothAdapter constant, not a value read from the
                // intent, and the disconnect branch below works the same way.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (mOnReceiveCallBack != null) {
                    mOnReceiveCallBack.onConnChanage(device, BluetoothAdapter.STATE_CONNECTED);
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {//断开连接
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (mOnReceiveCallBack != null) {
                    mOnReceiveCallBack.onConnChanage(device, BluetoothAdapter.STATE_DISCONNECTED);
                }
            }
        } catch (Exception e) {
            // Keeps a malformed broadcast or a failing callback from propagating out of onReceive.
            Log.e(TAG, e.toString());
        }

    }

    public interface OnReceiveCallBack {
        void onOnOffChange(int bluetoothOn);//bluetooth on, off , turning_on turning_off

        void onConnChanage(BluetoothDevice device, int state);//bluetoothdevice STATE_DISCONNECTED STATE_CONNECTED
    }
}
