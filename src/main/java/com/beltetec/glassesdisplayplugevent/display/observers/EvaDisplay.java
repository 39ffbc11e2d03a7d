/*
 * Display watcher that registers a Display3566Listener with the DisplayManager. Only its
 * 3566-specific add and remove callbacks are passed on to the IDisplayListener. The ordinary
 * added, changed and removed callbacks are only logged, so on this path onDisplayChanged is never
 * passed on.
 */
package com.beltetec.glassesdisplayplugevent.display.observers;

import android.content.Context;
import android.hardware.display.Display3566Listener;

import com.beltetec.logcontrol.LogControl;

public class EvaDisplay extends AbsDisplay {
    public EvaDisplay(Context context, IDisplayListener displayListener) {
        super(context, displayListener);
    }
    /**
     * Field initializers run once the super constructor has returned, so this listener exists
     * before attach can use it.
     */
    private final Display3566Listener mDisplay3566Listener = new Display3566Listener() {
        @Override
        public void onDisplay3566Added(int displayId) {
            LogControl.i("onDisplay3566Added: displayId=" + displayId);
            // The listener comes from the constructor argument and may be null, in which case the
            // event is only logged.
            if (EvaDisplay.this.mIDisplayListener != null) {
                EvaDisplay.this.mIDisplayListener.onDisplayAdd(displayId);
            }
        }

        @Override
        public void onDisplay3566Removed(int displayId) {
            LogControl.i("onDisplay3566Removed: displayId=" + displayId);
            if (EvaDisplay.this.mIDisplayListener != null) {
                EvaDisplay.this.mIDisplayListener.onDisplayRemove(displayId);
            }
        }

        // Ordinary display events are not passed on here, so the helper sees only displays
        // reported through the 3566 callbacks.
        @Override
        public void onDisplayAdded(int displayId) {
            LogControl.i("onDisplayAdded: displayId=" + displayId);
        }

        @Override
        public void onDisplayChanged(int displayId) {
            LogControl.i("onDisplayChanged: displayId=" + displayId);
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            LogControl.i("onDisplayRemoved: displayId=" + displayId);
        }
    };

    @Override
    public void attach() {
        LogControl.d("attach");

        // With a null handler, DisplayManager runs the callbacks on the Looper of the thread that
        // calls attach.
        mDisplayManager.registerDisplayListener(mDisplay3566Listener, null);
    }
    @Override
    public void detach() {
        LogControl.d("detach");
        mDisplayManager.unregisterDisplayListener(mDisplay3566Listener);
    }
}
