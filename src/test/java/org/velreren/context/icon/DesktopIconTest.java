/*
 * Checks how DesktopIcon changes which activity the app's launch intent resolves to, using
 * Robolectric's package manager. The chosen icon type decides what getAppComponentName returns.
 * setComponentEnable turns that component on, and a later call with the default name brings the
 * default back and leaves the other one disabled. After each switch, the launcher helper reads the
 * result again.
 */
package org.velreren.context.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DesktopIconTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    /**
     * Resolves the launcher activity again on every call, so each assertion sees the package
     * manager's enabled states as they are now. If no launch intent resolves, getComponent is
     * called on null and throws.
     */
    private ComponentName launcher() {
        return pm.getLaunchIntentForPackage(app.getPackageName()).getComponent();
    }

    @Test
    public void switchesTheLauncherIconAndBack() {
        assertEquals(DesktopIcon.COMPONENT_DEFAULT, launcher().getClassName());
        assertFalse(DesktopIcon.hasSetComponentBefore());

        DesktopIcon.setAppIconType(DesktopIcon.ICON_TYPE_GOLD);
        // The component name comes from the type set on the line above, so the type has to be set
        // before this call.
        DesktopIcon.setComponentEnable(pm, DesktopIcon.getAppComponentName());
        assertEquals(DesktopIcon.COMPONENT_VIP_GOLD, launcher().getClassName());
        assertEquals(DesktopIcon.COMPONENT_VIP_GOLD, DesktopIcon.getFirstClassName());
        assertTrue(DesktopIcon.hasSetComponentBefore());

        // Passing the default name back does two things, which the next two assertions check: the
        // default becomes the launcher again and the gold component is left disabled.
        DesktopIcon.setComponentEnable(pm, DesktopIcon.COMPONENT_DEFAULT);
        assertEquals(DesktopIcon.COMPONENT_DEFAULT, launcher().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, DesktopIcon.COMPONENT_VIP_GOLD)));
    }

    @Test
    public void unknownComponentChangesNothing() {
        // This class name is none of DesktopIcon's components, so neither the launcher nor the
        // switched flag changes.
        DesktopIcon.setComponentEnable(pm, "com.velreren.video.Other");
        assertEquals(DesktopIcon.COMPONENT_DEFAULT, launcher().getClassName());
        assertFalse(DesktopIcon.hasSetComponentBefore());
    }

    @Test
    public void birthdayIconReplacesOnlyTheDefault() {
        // The birthday type gives the birthday component, and the diamond type set afterwards
        // replaces it in getAppComponentName.
        DesktopIcon.setAppBirthdayIconType(DesktopIcon.ICON_TYPE_BIRTHDAY);
        assertEquals(DesktopIcon.COMPONENT_VIP_BIRTHDAY, DesktopIcon.getAppComponentName());
        DesktopIcon.setAppIconType(DesktopIcon.ICON_TYPE_DIAMOND);
        assertEquals(DesktopIcon.COMPONENT_VIP_DIAMOND, DesktopIcon.getAppComponentName());
    }
}
