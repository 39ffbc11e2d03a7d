package com.beltetec.glassesdisplayplugevent.display.observers;

import android.content.Context;
import android.os.Build;

import com.beltetec.logcontrol.LogControl;

/**
 * Picks one concrete watcher when it is built and passes attach and detach straight through to it.
 * The DisplayManager and listener inherited from the base are not used by this class itself.
 */
public class BaseDisplay extends AbsDisplay {

    private final AbsDisplay mAbsDisplay;

    public BaseDisplay(Context context, IDisplayListener displayListener) {
        super(context, displayListener);
        // A device whose Build.PRODUCT is exactly "eva" gets EvaDisplay, and every other device
        // gets NativeDisplay.
        if (Build.PRODUCT.equals("eva")) {
            LogControl.w("attach: current device is eva.");
            this.mAbsDisplay = new EvaDisplay(context, displayListener);
        } else {
            this.mAbsDisplay = new NativeDisplay(context, displayListener);
        }
    }

    @Override
    public void attach() {
        this.mAbsDisplay.attach();
    }

    @Override
    public void detach() {
        this.mAbsDisplay.detach();
    }
}
