/*
 * Builds FontSizeTextView instances from attribute pairs and checks the text size and measured
 * height they get at a user font level set through FontUtilsTest.userFontLevel.
 */
package org.velreren.context.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontSizeTextViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Arguments come as name and value pairs, resolved to this package's attr ids; the view gets
     * text and is measured unconstrained so its height can be read.
     */
    private FontSizeTextView view(String... attributes) {
        org.robolectric.android.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        for (int i = 0; i < attributes.length; i += 2) {
            attrs.addAttribute(context.getResources().getIdentifier(attributes[i], "attr", context.getPackageName()),
                    attributes[i + 1]);
        }
        FontSizeTextView view = new FontSizeTextView(context, attrs.build());
        view.setText("text");
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view;
    }

    /**
     * Converts dp to px with the display density, since the expected text sizes are given in dp.
     */
    private float px(float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Test
    public void sizeAndHeightFromAttributesAtTheUserLevel() throws Exception {
        FontUtilsTest.userFontLevel(2);
        // At code 2, sizeKey 1 gives 21 dp, and heightXL (40px) sets the measured height while
        // heightL is not used.
        FontSizeTextView keyed = view("sizeKey", "1", "heightXL", "40px", "heightL", "30px");
        assertEquals(px(21f), keyed.getTextSize(), 0.01f);
        assertEquals(40, keyed.getMeasuredHeight());

        // sizeToken base_font_size_8 gives 22 dp even with sizeKey present; an unknown token gives
        // 17 dp.
        assertEquals(px(22f), view("sizeToken", "base_font_size_8", "sizeKey", "1").getTextSize(), 0.01f);
        assertEquals(px(17f), view("sizeToken", "unknown").getTextSize(), 0.01f);
    }

    @Test
    public void standardLevelKeepsTheMeasuredHeight() throws Exception {
        FontUtilsTest.userFontLevel(0);
        // At code 0, sizeKey 0 gives 22 dp, and heightXL does not fix the height.
        FontSizeTextView keyed = view("sizeKey", "0", "heightXL", "40px");
        assertEquals(px(22f), keyed.getTextSize(), 0.01f);
        assertNotEquals(40, keyed.getMeasuredHeight());
    }
}
