package org.velreren.context.mode;

import java.util.Locale;

/**
 * The region mode of the app, taken from the system locale.
 */
public class ModeContext {

    /**
     * True when the system region is Taiwan.
     */
    public static boolean isTaiwanMode() {
        return "TW".equals(Locale.getDefault().getCountry());
    }

    /**
     * The system language as language_COUNTRY, e.g. "zh_CN".
     */
    public static String getSysLangString() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
