/*
 * Keeps track of HDMI displays and passes their plug and unplug events to registered listeners.
 * BaseDisplay reports raw display ids through mIDisplayListener. On an add, the id is resolved to
 * a Display and wrapped in a DisplayModel, and only HDMI models are recorded and announced. On a
 * remove, only ids already recorded are announced, with the size that was stored when the display
 * was added. The constructor attaches first and then seeds the map with the presentation displays
 * that already exist.
 */
package com.beltetec.glassesdisplayplugevent.display;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.beltetec.glassesdisplayplugevent.IGlassesEvent;
import com.beltetec.glassesdisplayplugevent.display.observers.BaseDisplay;
import com.beltetec.glassesdisplayplugevent.display.observers.IDisplayListener;
import com.beltetec.logcontrol.LogControl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DisplayObserverHelper {
    private final DisplayManager mDisplayManager;

    public static final int MR_DISPLAY_WIDTH = 3840;
    public static final int MR_DISPLAY_HEIGHT = 1080;

    /**
     * CopyOnWriteArraySet iterates over a snapshot, so a listener may register or unregister from
     * inside a callback without error, and adding the same listener twice keeps one entry.
     */
    private final Set<IGlassesEvent.IDisplayEvent> mIDisplayEvents = new CopyOnWriteArraySet<>();
    private final Set<IGlassesEvent.IHdmiEvent> mIHdmiEvents = new CopyOnWriteArraySet<>();
    /**
     * Display id to model, filled only for HDMI displays, so remove events for any other display
     * return early.
     */
    private final Map<Integer, DisplayModel> mDisplayIdMap = new HashMap<>();
    private final BaseDisplay mBaseDisplay;
    private final IDisplayListener mIDisplayListener = new IDisplayListener() {
        @Override
        public void onDisplayAdd(int displayId) {
            LogControl.i("onDisplayAdded: displayId=" + displayId);
            Display display = mDisplayManager.getDisplay(displayId);
            // The display can be gone by the time it is looked up; in that case nothing is
            // recorded or announced.
            if (display == null) {
                LogControl.i("onDisplayAdded: displayId=" + displayId, "display = null.");
                return;
            }
            displayAdd(displayId, display);
        }

        @Override
        public void onDisplayRemove(int displayId) {
            LogControl.i("onDisplayRemoved: displayId=" + displayId);
            displayRemove(displayId);
        }

        // Changes are only logged, so a stored model keeps the width and height it had when it was
        // added.
        @Override
        public void onDisplayChanged(int displayId) {
            LogControl.i("onDisplayChanged: displayId=" + displayId);
        }
    };

    public DisplayObserverHelper(Context context) {
        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        mBaseDisplay = new BaseDisplay(context, mIDisplayListener);

        //默认初始拿到现有的
        this.attach();
        for (Display display : mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)) {
            displayAdd(display.getDisplayId(), display);
        }
    }


    public void attach() {
        LogControl.w("attach: ");
        // A second attach forgets every tracked display, so a later unplug of one of them fires no
        // remove events.
        this.mDisplayIdMap.clear();
        mBaseDisplay.attach();
    }

    public void detach() {
        LogControl.w("detach: ");
        // The map is kept, so after a detach and re-attach the old entries are cleared by attach,
        // not here.
        mBaseDisplay.detach();
    }

    private void displayAdd(int displayId, Display display) {
        DisplayModel model = new DisplayModel(display);
        LogControl.i(model.toString());
        // HDMI listeners are notified before the model is stored, and display listeners after it
        // is stored.
        if (model.isHdmi()) {
            for (IGlassesEvent.IHdmiEvent event : mIHdmiEvents) {
                if (event != null) {
                    event.onHdmiAdd();
                }
            }

            this.mDisplayIdMap.put(displayId, model);
            for (IGlassesEvent.IDisplayEvent event : mIDisplayEvents) {
                if (event != null) {
                    event.onDisplayAdd(model.getNrealDisplay(), model.getWidth(), model.getHeight());
                }
            }
        }
    }

    private void displayRemove(int displayId) {
        LogControl.i(displayId);
        DisplayModel model = this.mDisplayIdMap.get(displayId);
        if (model == null) {
            return;
        }
        LogControl.i(model.toString());
        this.mDisplayIdMap.remove(displayId);
        if (!model.isHdmi()) {
            return;
        }

        for (IGlassesEvent.IHdmiEvent event : mIHdmiEvents) {
            if (event != null) {
                event.onHdmiRemove();
            }
        }
        for (IGlassesEvent.IDisplayEvent event : mIDisplayEvents) {
            if (event != null) {
                event.onDisplayRemove(model.getNrealDisplay(), model.getWidth(), model.getHeight());
            }
        }
    }

    /**
     * Registering the same listener twice has no extra effect because the set ignores duplicates.
     */
    public void registerIDisplayEvent(IGlassesEvent.IDisplayEvent listener) {
        LogControl.w(listener);
        this.mIDisplayEvents.add(listener);
    }

    public void unregisterIDisplayEvent(IGlassesEvent.IDisplayEvent listener) {
        LogControl.w(listener);
        this.mIDisplayEvents.remove(listener);
    }

    public void registerIHdmiEvent(IGlassesEvent.IHdmiEvent listener) {
        LogControl.w(listener);
        this.mIHdmiEvents.add(listener);
    }

    public void unregisterIHdmiEvent(IGlassesEvent.IHdmiEvent listener) {
        LogControl.w(listener);
        this.mIHdmiEvents.remove(listener);
    }
}
