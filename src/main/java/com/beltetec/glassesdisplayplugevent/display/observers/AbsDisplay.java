/*
 * Base for the platform-specific display watchers: it holds the DisplayManager and the
 * IDisplayListener that raw events are passed on to. Subclasses register and unregister their own
 * platform callback in attach and detach.
 */
package com.beltetec.glassesdisplayplugevent.display.observers;

import android.content.Context;
import android.hardware.display.DisplayManager;

public abstract class AbsDisplay {
    protected DisplayManager mDisplayManager;
    protected IDisplayListener mIDisplayListener;

    public AbsDisplay(Context context, IDisplayListener displayListener) {
        this.mIDisplayListener = displayListener;
        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public abstract void attach();
    public abstract void detach();
}
