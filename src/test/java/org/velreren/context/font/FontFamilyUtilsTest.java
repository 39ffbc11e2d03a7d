/*
 * Checks that the four named typefaces load from the app's assets under Robolectric and that an
 * unknown font name yields null.
 */
package org.velreren.context.font;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontFamilyUtilsTest {

    @Test
    public void loadsEachBrandTypefaceFromAssets() {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(FontFamilyUtils.getTypeFaceOfIQYHTBold(context));
        assertNotNull(FontFamilyUtils.getTypeFaceOfIQYHTBlack(context));
        assertNotNull(FontFamilyUtils.getTypeFaceOfIQYHTMedium(context));
        assertNotNull(FontFamilyUtils.getTypeFaceOfIQYHTRegular(context));
        assertNull(FontFamilyUtils.getTypeFace(context, "IQYHT-Missing"));
    }
}
