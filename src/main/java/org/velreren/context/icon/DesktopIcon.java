/*
 * Switches which launcher entry activity of the app is active and keeps icon choices in shared
 * preferences. setComponentEnable enables one component from a fixed list of six and disables the
 * rest through PackageManager. getFirstClassName and hasSetComponentBefore read those states back.
 * getAppComponentName maps the stored icon type, and the separate birthday type, to a component
 * name. Every PackageManager and preference call uses QyContext.getAppContext().
 */
package org.velreren.context.icon;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;

public class DesktopIcon {
    public static final String COMPONENT_DEFAULT = "com.velreren.video.WelcomeActivity";
    public static final String COMPONENT_OLD_VIP = "com.velreren.video.WelcomeActivityVip";
    public static final String COMPONENT_VIP_BIRTHDAY = "com.velreren.video.WelcomeActivityBirthday";
    public static final String COMPONENT_VIP_DIAMOND = "com.velreren.video.WelcomeActivityDiamondVip";
    public static final String COMPONENT_VIP_GOLD = "com.velreren.video.WelcomeActivityGoldVip";
    public static final String COMPONENT_VIP_PLATINUM = "com.velreren.video.WelcomeActivityPlatinumVip";
    /**
     * Codes stored under the icon-type key. getAppComponentName maps only 1, 3, 4 and 5 to a
     * component; 6 is checked against the separate birthday key.
     */
    public static final int ICON_TYPE_BIRTHDAY = 6;
    public static final int ICON_TYPE_DEFAULT = 1;
    public static final int ICON_TYPE_DIAMOND = 5;
    public static final int ICON_TYPE_GOLD = 3;
    public static final int ICON_TYPE_OLD_VIP = 2;
    public static final int ICON_TYPE_PLATINUM = 4;
    private static final String SP_KEY_BIRTHDAY_ICON_TYPE = "iqiyi_b_icon_type";
    private static final String SP_KEY_ICON_TYPE = "iqiyi_icon_type";
    private static final String SP_KEY_OLD_ICON_USER = "iqiyi_old_icon_user";
    private static final String TAG = "DesktopIcon";
    /**
     * Order matters, because getFirstClassName returns the first entry in this order that is not
     * disabled.
     */
    private static List<String> sAllComponent = new ArrayList();

    static {
        sAllComponent.add(COMPONENT_DEFAULT);
        sAllComponent.add(COMPONENT_OLD_VIP);
        sAllComponent.add(COMPONENT_VIP_GOLD);
        sAllComponent.add(COMPONENT_VIP_PLATINUM);
        sAllComponent.add(COMPONENT_VIP_DIAMOND);
        sAllComponent.add(COMPONENT_VIP_BIRTHDAY);
    }

    /**
     * Returns the shared list itself, so a caller who changes it changes what every method here
     * iterates.
     */
    public static List<String> getAllComponent() {
        return sAllComponent;
    }

    /**
     * Does nothing unless the manager is non-null and the name is non-empty and in the list. In
     * that case each listed component gets exactly one state change.
     */
    public static void setComponentEnable(PackageManager packageManager, String componentWelcome) {
        if (packageManager != null && !TextUtils.isEmpty(componentWelcome) && sAllComponent.contains(componentWelcome)) {
            // enable the chosen launcher component, disable all others, without killing the app
            for (String component : sAllComponent) {
                if (componentWelcome.equals(component)) {
                    packageManager.setComponentEnabledSetting(new ComponentName(QyContext.getAppContext(), componentWelcome), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else {
                    packageManager.setComponentEnabledSetting(new ComponentName(QyContext.getAppContext(), component), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        }
    }

    public static int getAppIconType() {
        return SharedPreferencesFactory.get(QyContext.getAppContext(), SP_KEY_ICON_TYPE, ICON_TYPE_DEFAULT);
    }

    public static void setAppIconType(int iconType) {
        SharedPreferencesFactory.set(QyContext.getAppContext(), SP_KEY_ICON_TYPE, iconType);
    }

    public static void setAppBirthdayIconType(int iconType) {
        SharedPreferencesFactory.set(QyContext.getAppContext(), SP_KEY_BIRTHDAY_ICON_TYPE, iconType);
    }

    public static int getAppBirthdayIconType() {
        // The fallback passed is -1, which matches no icon type, so the birthday override in
        // getAppComponentName stays off until a value is written.
        return SharedPreferencesFactory.get(QyContext.getAppContext(), SP_KEY_BIRTHDAY_ICON_TYPE, -1);
    }

    public static String getAppComponentName() {
        String componentName = "";
        // Types 2, 6 and any unknown value match no case and leave the name empty.
        switch (getAppIconType()) {
            case ICON_TYPE_DEFAULT:
                componentName = COMPONENT_DEFAULT;
                break;
            case ICON_TYPE_GOLD:
                componentName = COMPONENT_VIP_GOLD;
                break;
            case ICON_TYPE_PLATINUM:
                componentName = COMPONENT_VIP_PLATINUM;
                break;
            case ICON_TYPE_DIAMOND:
                componentName = COMPONENT_VIP_DIAMOND;
                break;
        }
        // Applies only when the regular choice is empty or default and the birthday type is 6.
        // Type 1 with birthday 6 gives the birthday component, type 3 with birthday 6 stays gold,
        // and type 2 with birthday -1 returns "".
        if ((TextUtils.isEmpty(componentName) || TextUtils.equals(COMPONENT_DEFAULT, componentName)) && getAppBirthdayIconType() == ICON_TYPE_BIRTHDAY) {
            return COMPONENT_VIP_BIRTHDAY;
        }
        return componentName;
    }

    /**
     * A component in the default or enabled state counts as live. After setComponentEnable for
     * gold, gold is the only one not disabled, so it is returned.
     */
    public static String getFirstClassName() {
        PackageManager pm = QyContext.getAppContext().getPackageManager();
        if (pm == null) {
            DebugLog.e(TAG, "getFirstClassName#packageManager NULL");
            return COMPONENT_DEFAULT;
        }
        for (String component : sAllComponent) {
            if (pm.getComponentEnabledSetting(new ComponentName(QyContext.getAppContext(), component)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                DebugLog.i(TAG, "getFirstClassName:", component);
                return component;
            }
        }
        // Reached only if every listed component reports disabled.
        DebugLog.i(TAG, "getFirstClassName#default");
        return COMPONENT_DEFAULT;
    }

    /**
     * Same result as a contains check on the list, with null or empty names giving false.
     */
    public static boolean isWelcomeFlag(String componentName) {
        if (TextUtils.isEmpty(componentName)) {
            return false;
        }
        for (String component : sAllComponent) {
            if (componentName.equals(component)) {
                return true;
            }
        }
        return false;
    }

    /**
     * After setComponentEnable, five of the six are disabled, so the count is 5 and the result is
     * true. If none report disabled, the count is 0 and the result is false.
     */
    public static boolean hasSetComponentBefore() {
        PackageManager pm = QyContext.getAppContext().getPackageManager();
        if (pm == null) {
            return false;
        }
        int num = 0;
        for (String component : sAllComponent) {
            if (pm.getComponentEnabledSetting(new ComponentName(QyContext.getAppContext(), component)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                num++;
            }
        }
        DebugLog.i(TAG, "hasSetComponentBefore#num:", num);
        if (num > 1) {
            return true;
        }
        return false;
    }

    public static void setOldIconUser(boolean isOldUser) {
        SharedPreferencesFactory.set(QyContext.getAppContext(), SP_KEY_OLD_ICON_USER, isOldUser);
    }

    /**
     * The fallback passed is false, used when the flag has never been written.
     */
    public static boolean isOldIconUser() {
        return SharedPreferencesFactory.get(QyContext.getAppContext(), SP_KEY_OLD_ICON_USER, false);
    }
}
