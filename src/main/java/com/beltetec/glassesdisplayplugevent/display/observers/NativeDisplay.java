/*
 * Display watcher for devices other than "eva" that uses the standard
 * DisplayManager.DisplayListener. It passes all three events (added, removed, changed) on to the
 * IDisplayListener under the matching names, logging each one first. attach registers the callback
 * and detach unregisters the same instance.
 */
package com.beltetec.glassesdisplayplugevent.display.observers;

import android.content.Context;
import android.hardware.display.DisplayManager;

import com.beltetec.logcontrol.LogControl;

public class NativeDisplay extends AbsDisplay {
    public NativeDisplay(Context context, IDisplayListener displayListener) {
        super(context, displayListener);
    }
    /**
     * One listener instance is kept so that detach unregisters exactly the object that attach
     * registered.
     */
    private final DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            LogControl.i("onDisplayAdded: displayId=" + displayId);
            if (NativeDisplay.this.mIDisplayListener != null) {
                NativeDisplay.this.mIDisplayListener.onDisplayAdd(displayId);
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            LogControl.i("onDisplayRemoved: displayId=" + displayId);
            if (NativeDisplay.this.mIDisplayListener != null) {
                NativeDisplay.this.mIDisplayListener.onDisplayRemove(displayId);
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {
            LogControl.i("onDisplayChanged: displayId=" + displayId);
            // Changes are passed on here as well, although the helper currently only logs them.
            if (NativeDisplay.this.mIDisplayListener != null) {
                NativeDisplay.this.mIDisplayListener.onDisplayChanged(displayId);
            }
        }
    };

    @Override
    public void attach() {
        LogControl.d("attach");
        // A null handler means the callbacks run on the Looper of the thread that calls attach.
        mDisplayManager.registerDisplayListener(mDisplayListener, null);
    }
    @Override
    public void detach() {
        LogControl.d("detach");
        mDisplayManager.unregisterDisplayListener(mDisplayListener);
    }
}
