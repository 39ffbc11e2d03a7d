package com.beltetec.glassesdisplayplugevent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

import com.beltetec.glassesdisplayplugevent.plug.UsbAttachDetachHelper;

/**
 * Hands USB attach and detach broadcasts to UsbAttachDetachHelper. The manifest declares it for
 * the main process; other processes register it with getFilter().
 */
public class UsbAttachDetachReceiver extends BroadcastReceiver {

    public static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbAttachDetachHelper.getInstance().onReceive(intent);
    }
}
