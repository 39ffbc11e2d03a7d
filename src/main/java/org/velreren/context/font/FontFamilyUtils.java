/*
 * Loads typefaces packaged as app assets under fonts/<family>.ttf. The four fixed-family getters
 * all delegate to getTypeFace, which logs any load failure and returns null; it rethrows only when
 * both this class's static debug switch and DebugLog's debug state are on.
 */
package org.velreren.context.font;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

import org.velreren.android.corejar.debug.DebugLog;

public class FontFamilyUtils {

    public static final String TAG = "FontFamilyUtils";

    /**
     * Shared by every caller of getTypeFace. When true and DebugLog is also in debug, load errors
     * propagate instead of yielding null.
     */
    private static boolean isDebug = false;

    public static final String IQYHT_MEDIUM = "IQYHT-Medium";
    public static final String IQYHT_BOLD = "IQYHT-Bold";
    public static final String IQYHT_REGULAR = "IQYHT-Regular";
    public static final String IQYHT_BLACK = "IQYHT-Black";

    public static void setIsDebug(boolean isDebug) {
        FontFamilyUtils.isDebug = isDebug;
    }

    public static Typeface getTypeFaceOfIQYHTBold(Context context) {
        return getTypeFace(context, IQYHT_BOLD);
    }

    public static Typeface getTypeFaceOfIQYHTBlack(Context context) {
        return getTypeFace(context, IQYHT_BLACK);
    }

    public static Typeface getTypeFaceOfIQYHTMedium(Context context) {
        return getTypeFace(context, IQYHT_MEDIUM);
    }

    public static Typeface getTypeFaceOfIQYHTRegular(Context context) {
        return getTypeFace(context, IQYHT_REGULAR);
    }

    /**
     * For example, IQYHT-Bold resolves to the asset path fonts/IQYHT-Bold.ttf. Callers must handle
     * a null result.
     */
    public static Typeface getTypeFace(Context context, String fontFamily) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts" +
                    File.separator + fontFamily + ".ttf");
        } catch (Exception e) {
            DebugLog.e(TAG, "getTypeFace fontFamily=" + fontFamily + ",error=" + e.getMessage());
            if (isDebug && DebugLog.isDebug()) {
                throw e;
            }
        }
        return typeface;
    }


}
