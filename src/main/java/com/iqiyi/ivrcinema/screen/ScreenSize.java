/*
 * Holds one process-wide set of display metrics and converts pixel sizes into physical lengths.
 * initScreen stores the values once, and only if all of them are positive; later calls return true
 * and leave the stored values unchanged. Each getter returns 0 until then. Otherwise it divides
 * pixels by dots per inch, either the per-axis value or the shared density DPI, to get inches,
 * then converts the result to metres.
 */
package com.iqiyi.ivrcinema.screen;

public class ScreenSize {

    private static ScreenSize self;

    private boolean inited = false;
    private int screenWidth;
    private int screenHeight;
    private float screenDensity;
    private int densityDPI;
    private float widthDpi;
    private float heightDpi;

    protected ScreenSize() {

    }

    /**
     * Creates the shared instance on the first call; the constructor is protected, so outside code
     * obtains the instance through here.
     */
    public static ScreenSize getInstance() {
        if (self == null) {
            self = new ScreenSize();
        }
        return self;
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Returns false and changes nothing if any value is zero or negative, so the caller can retry
     * with better values.
     */
    public boolean initScreen(int width, int height, float density, int densityDPI, float widthDpi, float heightDpi) {
        if (inited) {
            return true;
        }
        if (width <= 0 || height <= 0 || density <= 0 || densityDPI <= 0 || widthDpi <= 0 || heightDpi <= 0 ) {
            return false;
        }

        this.screenWidth = width;
        this.screenHeight = height;
        this.screenDensity = density;
        this.densityDPI = densityDPI;
        this.widthDpi = widthDpi;
        this.heightDpi = heightDpi;

        inited = true;
        return true;
    }

    // 固定单位为m
    // 通过xdpi计算屏幕宽度
    public float getAccurateScreenWidthMilliMeter() {
        if (!inited) {
            return 0;
        }
        // Converts inches to centimetres with 2.54, then centimetres to metres with /100. For
        // example, 1080 px at 400 dpi is 2.7 in, 6.858 cm, and so 0.06858 is returned.
        return (float) (screenWidth / (widthDpi) * 2.54 / 100);
    }

        // 通过ydpi计算屏幕高度
    public float getAccurateScreenHeightMilliMeter() {
        if (!inited) {
            return 0;
        }
        return (float) (screenHeight / (heightDpi) * 2.54 / 100);
    }

    // 通过densityDpi计算屏幕宽度
    public float getRoughScreenWidthMilliMeter() {
        if (!inited) {
            return 0;
        }
        // Both operands are ints, so the cast to float keeps the division from truncating.
        // densityDPI is a single value shared by both axes, which makes this result coarser than
        // the per-axis getters.
        return (float) ((float) screenWidth / (densityDPI) * 2.54 / 100);
    }

    // 通过densityDPI计算屏幕高度
    public float getRoughScreenHeightMilliMeter() {
        if (!inited) {
            return 0;
        }
        return (float) ((float) screenHeight / (densityDPI) * 2.54 / 100);
    }

}
