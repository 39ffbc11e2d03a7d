/*
 * Checks that SystemPropertyReader reads Android system properties set through
 * ShadowSystemProperties and returns the caller's default when a property is unset. It also checks
 * that isMiuiRom turns true once the MIUI version-name property holds a value.
 */
package com.iqiyi.ivrcinema.vrservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemPropertyReaderTest {

    @Test
    public void aMiuiVersionPropertyMarksAMiuiRom() {
        // mMiui is reset to -1 before each check so that isMiuiRom decides from the properties as
        // they stand. Without the second reset, the answer from the first check could be the one
        // that is read.
        ReflectionHelpers.setStaticField(SystemPropertyReader.class, "mMiui", -1);
        assertFalse(SystemPropertyReader.isMiuiRom());

        ReflectionHelpers.setStaticField(SystemPropertyReader.class, "mMiui", -1);
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V140");
        assertEquals("V140", SystemPropertyReader.getProp("ro.miui.ui.version.name", "none"));
        assertTrue(SystemPropertyReader.isMiuiRom());
    }

    @Test
    public void aMissingPropertyGivesTheDefault() {
        assertEquals("none", SystemPropertyReader.getProp("ro.example.not.set", "none"));
    }
}
