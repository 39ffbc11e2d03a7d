package org.velreren.context.elder;

import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;

public class ElderUtils {

    /**
     * Elder mode is on when the user's font setting (sp "font", the code FontSizeManager reads)
     * is 3, the elder level.
     */
    public static boolean isElderMode() {
        return QyContext.getAppContext() != null && SharedPreferencesFactory.get(QyContext.getAppContext(),
                "PHONE_SETTING_TYPE_BY_USER", -1, "font") == 3;
    }
}
