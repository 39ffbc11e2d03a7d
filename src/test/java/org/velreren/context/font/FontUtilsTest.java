/*
 * Checks how FontUtils maps the stored user font level to a FontSizeType and to dp sizes,
 * including elder mode, three-level apps and the fallback to the system font scale. userFontLevel
 * writes the level into the font preferences and clears the static fontSizeImpl by reflection, so
 * the next FontUtils call rebuilds it from the new value; the view tests call it too. fontContext
 * gives an IFontContext that knows only the key custom and reports whether the app has four
 * levels.
 */
package org.velreren.context.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.velreren.context.elder.ElderUtils;
import org.velreren.context.font.FontUtils.FontSizeType;

@RunWith(RobolectricTestRunner.class)
public class FontUtilsTest {

    /**
     * Expected sizes for this key: 17, 19, 21 and 23 dp from standard to super-large, and 30 dp in
     * elder mode.
     */
    private static final String KEY = FontUtils.BASE_FONT_SIZE_4_2;

    /** The user's font level as the settings store it, and a fresh FontUtils to read it. */
    public static void userFontLevel(int code) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("font", Context.MODE_PRIVATE).edit()
                .putInt("PHONE_SETTING_TYPE_BY_USER", code).commit();
        Field impl = FontUtils.class.getDeclaredField("fontSizeImpl");
        impl.setAccessible(true);
        impl.set(null, null);
    }

    private static IFontContext fontContext(final boolean fourLevels) {
        return new IFontContext() {
            @Override
            public float getUIFontSize(String key, FontSizeType type) {
                // Other keys get 0, and KEY still gets FontUtils' own sizes in the tests below.
                return "custom".equals(key) ? 42f : 0f;
            }

            @Override
            public boolean isFourFontLevel() {
                return fourLevels;
            }
        };
    }

    @Test
    public void keyAndValuesAtEachUserLevel() throws Exception {
        // Codes 0, 1, 2 and 4 map to standard, large, extra-large and super-large; code 3, elder,
        // is tested on its own.
        int[] codes = {0, 1, 2, 4};
        FontSizeType[] types = {FontSizeType.STANDARD, FontSizeType.LARGE, FontSizeType.EXTRALARGE, FontSizeType.SUPERLARGE};
        float[] sizes = {17f, 19f, 21f, 23f};
        for (int i = 0; i < codes.length; i++) {
            userFontLevel(codes[i]);
            FontUtils.initFontContext(fontContext(true));
            assertEquals(types[i], FontUtils.getFontType());
            assertEquals(sizes[i], FontUtils.getDpFontSizeByKey(KEY), 0f);
            // Takes the value at the level's position, so code 2 (i = 2) gives the third value,
            // 30.
            assertEquals(10f * (i + 1), FontUtils.getDpFontSizeByValue(10f, 20f, 30f, 40f), 0f);
        }
        assertEquals(42f, FontUtils.getDpFontSizeByKey("custom"), 0f);
    }

    @Test
    public void elderMode() throws Exception {
        userFontLevel(3);
        assertTrue(ElderUtils.isElderMode());
        assertEquals(FontSizeType.ELDER, FontUtils.getFontType());
        assertTrue(FontUtils.isSuperLargeOrElderFont());
        assertEquals(30f, FontUtils.getDpFontSizeByKey(KEY), 0f);
        // In elder mode with three values, the first one, 10, is returned.
        assertEquals(10f, FontUtils.getDpFontSizeByValue(10f, 20f, 30f), 0f);
    }

    @Test
    public void superLargeOnAThreeLevelAppIsStoredAsExtraLarge() throws Exception {
        userFontLevel(4);
        // A three-level app turns a stored code 4 into extra-large and rewrites the stored code as
        // 2.
        FontUtils.initFontContext(fontContext(false));
        assertEquals(FontSizeType.EXTRALARGE, FontUtils.getFontType());
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("font", Context.MODE_PRIVATE)
                .getInt("PHONE_SETTING_TYPE_BY_USER", -1));
    }

    @Test
    public void unsetLevelFollowsSystemFontScaleWithBrandThresholds() throws Exception {
        // With scale 1.3 and no stored level (-1), the default thresholds give large.
        RuntimeEnvironment.setFontScale(1.3f);
        userFontLevel(-1);
        assertEquals(FontSizeType.LARGE, FontUtils.getFontType());

        // Once this brand is set and its thresholds 1.0,1.2,1.4 are stored, the same 1.3 scale
        // gives extra-large.
        ShadowBuild.setBrand("vivo");
        RuntimeEnvironment.getApplication().getSharedPreferences("default_sp", Context.MODE_PRIVATE).edit()
                .putString("vivo_font_scale", "1.0,1.2,1.4").commit();
        userFontLevel(-1);
        FontUtils.initFontContext(fontContext(true));
        assertEquals(FontSizeType.EXTRALARGE, FontUtils.getFontType());

        RuntimeEnvironment.getApplication().getSharedPreferences("default_sp", Context.MODE_PRIVATE).edit()
                .putString("vivo_font_scale", "1.1,1.3,1.2").commit();
        userFontLevel(-1);
        FontUtils.initFontContext(fontContext(true));
        assertEquals(FontSizeType.LARGE, FontUtils.getFontType());
    }
}
