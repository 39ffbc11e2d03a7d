package org.velreren.video.util;

import android.content.Context;

/**
 * Facts about the app that hosts the SDK.
 */
public class ApkUtil {
    /** Package of the company's main video app (see the launcher components of DesktopIcon). */
    private static final String MAIN_APP_PACKAGE = "com.velreren.video";

    public static boolean isQiyiApp(Context context) {
        return MAIN_APP_PACKAGE.equals(context.getPackageName());
    }
}
