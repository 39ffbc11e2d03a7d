package com.velreren.baselib.utils.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenTool {

    /**
     * Height in pixels of the navigation bar's virtual keys: the display's real height less the
     * height apps get; 0 without them or without a context.
     */
    public static int getVirtualKeyHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
