/*
 * Offers static font-size helpers. Key-based and type-based lookups go to one lazily created
 * FontSizeManager, held as an IFontSize. The value-based helpers pick one of several sizes given
 * by the caller, using the current font type from that same instance. initFontContext passes an
 * IFontContext to that instance, and nothing here checks that it ran before a lookup. The other
 * methods read the system font scale from Settings.System or the context's Configuration, and the
 * UI mode type from the system Resources, each turning a failure into a -1 result.
 */
package org.velreren.context.font;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import org.velreren.basecore.utils.ExceptionUtils;

public class FontUtils {
    public static final String BASE_FONT_SIZE_1 = "base_font_size_1";
    public static final String BASE_FONT_SIZE_1_1 = "base_font_size_1-1";
    public static final String BASE_FONT_SIZE_1_2 = "BASE_FONT_SIZE_1-2";
    public static final String BASE_FONT_SIZE_2 = "base_font_size_2";
    public static final String BASE_FONT_SIZE_2_1 = "base_font_size_2-1";
    public static final String BASE_FONT_SIZE_2_2 = "base_font_size_2-2";
    public static final String BASE_FONT_SIZE_3 = "base_font_size_3";
    public static final String BASE_FONT_SIZE_3_1 = "base_font_size_3-1";
    public static final String BASE_FONT_SIZE_3_2 = "base_font_size_3-2";
    public static final String BASE_FONT_SIZE_4 = "base_font_size_4";
    public static final String BASE_FONT_SIZE_4_1 = "base_font_size_4-1";
    public static final String BASE_FONT_SIZE_4_2 = "base_font_size_4-2";
    public static final String BASE_FONT_SIZE_4_3 = "base_font_size_4-3";
    public static final String BASE_FONT_SIZE_5 = "base_font_size_5";
    public static final String BASE_FONT_SIZE_6 = "base_font_size_6";
    public static final String BASE_FONT_SIZE_6_1 = "base_font_size_6-1";
    public static final String BASE_FONT_SIZE_6_2 = "base_font_size_6-2";
    public static final String BASE_FONT_SIZE_7_2 = "base_font_size_7-2";
    public static final String BASE_FONT_SIZE_8 = "base_font_size_8";
    public static final String QY_CUSTOM_FONT_SIZE_BODY1_SCALE02 = "qy_custom_font_size_body1_scale02";
    public static final String QY_CUSTOM_FONT_SIZE_BODY2_SCALE02 = "qy_custom_font_size_body2_scale02";
    public static final String QY_CUSTOM_FONT_SIZE_H1_SCALE02 = "qy_custom_font_size_h1_scale02";
    public static final String QY_CUSTOM_FONT_SIZE_H2_SCALE02 = "qy_custom_font_size_h2_scale02";
    /**
     * Volatile, so a thread that sees this non-null under double-checked locking also sees a fully
     * built FontSizeManager.
     */
    private static volatile IFontSize fontSizeImpl;

    /**
     * Font levels reported by getFontType. The value-based helpers have no case for ELDER, so it
     * gets the standard size.
     */
    public enum FontSizeType {
        STANDARD,
        LARGE,
        EXTRALARGE,
        ELDER,
        SUPERLARGE
    }

    /**
     * The first check skips the lock once the instance exists. The second check inside the lock
     * keeps two racing threads from each creating a manager.
     */
    private static IFontSize getInstance() {
        if (fontSizeImpl == null) {
            synchronized (FontUtils.class) {
                if (fontSizeImpl == null) {
                    fontSizeImpl = new FontSizeManager();
                }
            }
        }
        return fontSizeImpl;
    }

    public static void initFontContext(IFontContext fontContext) {
        getInstance().initFontContext(fontContext);
    }

    public static float getDpFontSizeByKey(String fontKey) {
        return getInstance().getDpFontSizeByKey(fontKey);
    }

    /**
     * fontScale plays no part here: any value gives the same answer as the one-argument overload.
     */
    public static float getDpFontSizeByKey(String fontKey, float fontScale) {
        return getDpFontSizeByKey(fontKey);
    }

    public static float getPxFontSizeByKey(String fontKey) {
        return getInstance().getPxFontSizeByKey(fontKey);
    }

    public static FontSizeType getFontType() {
        return getInstance().getFontType();
    }

    public static boolean isSuperLargeFont() {
        return getFontType() == FontSizeType.SUPERLARGE;
    }

    public static boolean isSuperLargeOrElderFont() {
        return getFontType() == FontSizeType.SUPERLARGE || getFontType() == FontSizeType.ELDER;
    }

    public static float getPxFontSizeByKeyType(String fontKey, FontSizeType type) {
        return getInstance().getPxFontSizeByKeyType(fontKey, type);
    }

    public static float getDpFontSizeByKeyType(String fontKey, FontSizeType type) {
        return getInstance().getDpFontSizeByKeyType(fontKey, type);
    }

    /**
     * Passes extralargeWidth as the super size, so the SUPERLARGE level gets the extra-large
     * value.
     */
    @Deprecated
    public static float getPxFontSizeByValue(float standWidth, float largeWidth, float extralargeWidth) {
        return getPxFontSizeByValue(standWidth, largeWidth, extralargeWidth, extralargeWidth);
    }

    /**
     * Chooses by the current font type. STANDARD, ELDER and any other level use the default
     * branch: for (14, 16, 18, 20), ELDER gives 14 and SUPERLARGE gives 20.
     */
    public static float getPxFontSizeByValue(float standWidth, float largeWidth, float extralargeWidth, float superWidth) {
        switch (getFontType()) {
            case LARGE:
                return largeWidth;
            case EXTRALARGE:
                return extralargeWidth;
            case SUPERLARGE:
                return superWidth;
            default:
                return standWidth;
        }
    }

    @Deprecated
    public static float getDpFontSizeByValue(float standWidth, float largeWidth, float extralargeWidth) {
        return getDpFontSizeByValue(standWidth, largeWidth, extralargeWidth, extralargeWidth);
    }

    /**
     * Same choice as the px variant. Values come back unchanged, so the caller's numbers set the
     * unit.
     */
    public static float getDpFontSizeByValue(float standWidth, float largeWidth, float extralargeWidth, float superWidth) {
        switch (getFontType()) {
            case LARGE:
                return largeWidth;
            case EXTRALARGE:
                return extralargeWidth;
            case SUPERLARGE:
                return superWidth;
            default:
                return standWidth;
        }
    }

    /**
     * Settings.System gives null when the setting is absent. "-1" comes back only when the lookup
     * throws, for instance for a null context.
     */
    public static String getSettingsSystemFontScale(Context context) {
        String fontScale = "-1";
        try {
            return Settings.System.getString(context.getContentResolver(), "font_scale");
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
            return fontScale;
        }
    }

    public static String getSettingsSystemFontScaleBig(Context context) {
        String fontScaleBig = "-1";
        try {
            return Settings.System.getString(context.getContentResolver(), "font_scale_big");
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
            return fontScaleBig;
        }
    }

    /**
     * Gives -1.0f for a null context or any failure. Otherwise it gives the scale of the context's
     * current configuration, 1.0f at the default size.
     */
    public static float getResourcesFontScale(Context context) {
        float fontScale = -1.0f;
        if (context == null) {
            return fontScale;
        }
        try {
            return context.getResources().getConfiguration().fontScale;
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
            return fontScale;
        }
    }

    /**
     * Reads the system-wide configuration, not an app context. For example, uiMode 0x21 masks to 1
     * and is returned as "1", while a throw leaves "-1".
     */
    public static String getCurrentUIModeType() {
        int uiMode = -1;
        try {
            // keep only the UI mode type bits
            uiMode = Resources.getSystem().getConfiguration().uiMode & 15;
        } catch (Throwable e) {
            ExceptionUtils.printStackTrace(e);
        }
        return String.valueOf(uiMode);
    }
}
