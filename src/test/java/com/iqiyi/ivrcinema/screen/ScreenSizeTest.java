/*
 * Plain JUnit test checking three things about ScreenSize: it rejects metrics with a zero
 * dimension, it keeps the first valid metrics even when initScreen succeeds again, and it turns
 * pixels over dpi into metres by multiplying by 0.0254.
 */
package com.iqiyi.ivrcinema.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScreenSizeTest {

    @Test
    public void sizesInMetresComeFromTheFirstValidMetrics() {
        ScreenSize size = new ScreenSize();
        assertEquals(0f, size.getAccurateScreenWidthMilliMeter(), 0f);
        assertFalse(size.initScreen(1080, 0, 2.625f, 420, 400f, 410f));
        assertFalse(size.isInited());

        assertTrue(size.initScreen(1080, 2400, 2.625f, 420, 400f, 410f));
        assertTrue(size.initScreen(720, 1280, 2f, 320, 300f, 300f));
        // 1080 px at an xdpi of 400 is 2.7 in, and 2.7 times 0.0254 gives 0.06858. The rough sizes
        // divide both axes by the densityDpi of 420 instead.
        assertEquals(1080 / 400f * 0.0254f, size.getAccurateScreenWidthMilliMeter(), 1e-6f);
        assertEquals(2400 / 410f * 0.0254f, size.getAccurateScreenHeightMilliMeter(), 1e-6f);
        assertEquals(1080 / 420f * 0.0254f, size.getRoughScreenWidthMilliMeter(), 1e-6f);
        assertEquals(2400 / 420f * 0.0254f, size.getRoughScreenHeightMilliMeter(), 1e-6f);
    }
}
