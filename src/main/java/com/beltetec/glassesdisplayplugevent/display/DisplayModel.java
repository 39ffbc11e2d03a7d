package com.beltetec.glassesdisplayplugevent.display;

import android.graphics.Point;
import android.view.Display;

import com.beltetec.glassesdisplayplugevent.helper.GlassesType;
import com.beltetec.glassesdisplayplugevent.helper.GlassesTypeUtil;

/**
 * What the glasses code needs to know of a display, read once when the model is made: its real
 * size, whether it is an HDMI (external) display, and the glasses type when it is the display of
 * attached glasses.
 */
public class DisplayModel {

    private final int mDisplayId;
    private final String mName;
    private final int mWidth;
    private final int mHeight;
    private final boolean mHdmi;
    private final int mNrealDisplay;

    public DisplayModel(Display display) {
        mDisplayId = display.getDisplayId();
        mName = display.getName();
        Point size = new Point();
        display.getRealSize(size);
        mWidth = size.x;
        mHeight = size.y;
        mHdmi = display.getType() == Display.TYPE_EXTERNAL;
        // Glasses show as an HDMI display while they are attached over USB.
        mNrealDisplay = mHdmi ? GlassesTypeUtil.checkGlassesType() : GlassesType.NO_GLASSES;
    }

    /**
     * @return the type of the attached glasses for their display, negative for any other display
     */
    public int getNrealDisplay() {
        return mNrealDisplay;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isHdmi() {
        return mHdmi;
    }

    @Override
    public String toString() {
        return "DisplayModel{displayId=" + mDisplayId + ", name=" + mName + ", nrealDisplay=" + mNrealDisplay
                + ", width=" + mWidth + ", height=" + mHeight + ", hdmi=" + mHdmi + '}';
    }
}
