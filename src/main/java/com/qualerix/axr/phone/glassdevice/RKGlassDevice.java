package com.qualerix.axr.phone.glassdevice;

import android.hardware.usb.UsbDevice;

import com.qualerix.axr.phone.glassdevice.callback.OnGlassConnectListener;
import com.qualerix.axr.phone.glassdevice.callback.OnGlassDeviceConnectListener;
import com.qualerix.axr.phone.glassdevice.callback.OnUSBDevicePermissionListener;
import com.qualerix.glasssdk2.GlassControl;
import com.qualerix.utils.ContextUtil;

/**
 * The app's front of the glass: RKUSBConnectManager finds it and gets its USB permission; while it
 * is connected with that permission, a GlassControl controls it.
 */
public class RKGlassDevice {

    /**
     * The glass's display modes. Every mode of the glass but 2D shows a picture per eye, so it
     * reads as MODE_3D.
     */
    public enum GlassDisplayMode {
        MODE_2D(GlassControl.DISPLAY_MODE.MODE_2D),
        MODE_3D(GlassControl.DISPLAY_MODE.MODE_3D);

        private final GlassControl.DISPLAY_MODE mode;

        GlassDisplayMode(GlassControl.DISPLAY_MODE mode) {
            this.mode = mode;
        }
    }

    private static final RKGlassDevice instance = new RKGlassDevice();

    private volatile GlassControl glassControl;

    public static RKGlassDevice getInstance() {
        return instance;
    }

    /**
     * Starts watching for the glass. The listener hears of it once it is usable (attached, with USB
     * permission), right away when it already is, and when it goes.
     */
    public void init(final OnGlassDeviceConnectListener listener) {
        RKUSBConnectManager manager = RKUSBConnectManager.getInstance();
        OnGlassConnectListener connection = new OnGlassConnectListener() {
            @Override
            public void onGlassConnected(UsbDevice device) {
                if (glassControl == null) {
                    glassControl = new GlassControl(ContextUtil.getApplicationContext());
                }
                listener.onGlassDeviceConnected(device);
            }

            @Override
            public void onGlassDisconnected() {
                GlassControl control = glassControl;
                glassControl = null;
                if (control != null) {
                    control.Release();
                }
                listener.onGlassDeviceDisconnected();
            }

            @Override
            public void onGlassCameraConnected(UsbDevice device) {
            }

            @Override
            public void onGlassCameraDisConnected() {
            }
        };
        manager.addGlassConnectCallback(connection);
        manager.init();
        if (manager.hasUSBDevicePermission()) {
            connection.onGlassConnected(manager.getRKGlassDevice());
        }
    }

    public boolean requestUSBDevicePermission() {
        return RKUSBConnectManager.getInstance().requestUSBDevicePermission();
    }

    public void setUSBDevicePermissionCallback(OnUSBDevicePermissionListener listener) {
        RKUSBConnectManager.getInstance().setUSBDevicePermissionCallback(listener);
    }

    /**
     * Returns false when no glass is connected or the glass refuses the mode.
     */
    public boolean setDisplayMode(GlassDisplayMode mode) {
        GlassControl control = glassControl;
        return control != null && control.GlassSetDisplayMode(mode.mode);
    }

    /**
     * The glass's current mode; null when no glass is connected.
     */
    public GlassDisplayMode getDisplayMode() {
        GlassControl control = glassControl;
        if (control == null) {
            return null;
        }
        return control.GetDisplayMode() == GlassControl.DISPLAY_MODE.MODE_2D.value
                ? GlassDisplayMode.MODE_2D : GlassDisplayMode.MODE_3D;
    }

    /**
     * The glass's optical id ("A...", "B...", "C..."); null when no glass is connected.
     */
    public String getHWOpticalId() {
        GlassControl control = glassControl;
        return control == null ? null : control.GetOpticalID();
    }
}
