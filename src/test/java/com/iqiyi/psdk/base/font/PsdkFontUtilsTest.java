/*
 * Checks that the user's font level picks one of the three sizes given to
 * FontUtils.getDpFontSizeByValue, raising the level between calls.
 */
package com.iqiyi.psdk.base.font;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.context.font.FontUtilsTest;

@RunWith(RobolectricTestRunner.class)
public class PsdkFontUtilsTest {

    @Test
    public void theLargerFontLevelGetsTheLargerSize() throws Exception {
        // With the arguments 10, 14 and 12, level 0 gives 10, level 1 gives the third argument 12,
        // and level 2 gives the second argument 14, so the order of arguments is not the order of
        // levels.
        FontUtilsTest.userFontLevel(0);
        assertEquals(10f, FontUtils.getDpFontSizeByValue(10f, 14f, 12f), 0f);
        FontUtilsTest.userFontLevel(1);
        assertEquals(12f, FontUtils.getDpFontSizeByValue(10f, 14f, 12f), 0f);
        FontUtilsTest.userFontLevel(2);
        assertEquals(14f, FontUtils.getDpFontSizeByValue(10f, 14f, 12f), 0f);
    }
}
