/*
 * Mutable result holder for glasses type, width, height and an HDMI Display, filled through
 * setters. Until set, the type is -1, the size is 0 by 0 and the display is null.
 */
package com.beltetec.glassesdisplayplugevent.display;

import android.view.Display;

public class CheckDisplayResult {
    /**
     * Stays -1 until setGlassesType is called, so callers can tell an unset type from a real one.
     */
    private int glassesType = -1;
    private int width = 0;
    private int height = 0;
    private Display mHdmiDisplay;

    public CheckDisplayResult() {
    }

    public int getGlassesType() {
        return glassesType;
    }

    public void setGlassesType(int glassesType) {
        this.glassesType = glassesType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Display getHdmiDisplay() {
        return mHdmiDisplay;
    }

    public void setHdmiDisplay(Display hdmiDisplay) {
        mHdmiDisplay = hdmiDisplay;
    }

    @Override
    public String toString() {
        // Only the three numbers are printed; the Display reference is left out.
        return "CheckDisplayResult{" +
                "glassesType=" + glassesType +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
