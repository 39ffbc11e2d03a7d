package org.velreren.context.theme;

import android.content.Context;
import android.content.res.Configuration;

public class ThemeUtils {

    /**
     * True when the context's configuration is in night mode; false for a null context.
     */
    public static boolean isAppNightMode(Context context) {
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
