/*
 * CardPerformanceSwitch.INSTANCE is shared, so the test calls initSwitchEnum with null before its
 * own maps. A key missing from the map leaves VIEW_ROUND open and VIEW_BG closed, and main_switch
 * false closes every switch until main_switch true opens them again.
 */
package com.velreren.qyui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velreren.qyui.CardPerformanceSwitch.SwitchEnum;

import java.util.Collections;

import org.junit.Test;

public class CardPerformanceSwitchTest {

    @Test
    public void mainSwitchOffTurnsEverySwitchOff() {
        CardPerformanceSwitch switches = CardPerformanceSwitch.INSTANCE;
        switches.initSwitchEnum(null);
        switches.initSwitchEnum(Collections.singletonMap("scroll", true));
        assertTrue(switches.isOpen(SwitchEnum.SCROLL));
        assertTrue(switches.isOpen(SwitchEnum.VIEW_ROUND));
        assertFalse(switches.isOpen(SwitchEnum.VIEW_BG));

        switches.initSwitchEnum(Collections.singletonMap("main_switch", false));
        assertFalse(switches.isOpen(SwitchEnum.VIEW_ROUND));
        assertFalse(switches.isOpen(SwitchEnum.SCROLL));
        switches.initSwitchEnum(Collections.singletonMap("main_switch", true));
        assertTrue(switches.isOpen(SwitchEnum.SCROLL));
    }
}
