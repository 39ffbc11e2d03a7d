package com.velreren.baselib.utils.ui;

import android.content.Context;
import android.content.res.Resources;

import org.velreren.context.QyContext;

public class UIUtils {

    /**
     * dp to pixels at the context's density, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return (int) (dpValue * res.getDisplayMetrics().density + 0.5f);
    }

    /**
     * dp to pixels at the app's density.
     */
    public static int dip2px(float dpValue) {
        return dip2px(QyContext.getAppContext(), dpValue);
    }
}
