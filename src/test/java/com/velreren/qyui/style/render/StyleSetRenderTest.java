/*
 * Checks how ViewRender applies a StyleSet to different view types. Flexbox properties on an
 * AbsYogaLayout land on its Yoga node. RenderPolicy.NONE changes nothing on a TextView. A
 * CombinedTextView splits the styles between itself, its inner text view and its icon view. Every
 * style set is built by the styleSet helper, which feeds name and value pairs through
 * CssStyleParser into a fresh StyleSet.
 */
package com.velreren.qyui.style.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaWrap;
import com.velreren.qyui.flexbox.yoga.AbsYogaLayout;
import com.velreren.qyui.style.StyleSet;
import com.velreren.qyui.style.font.CssFontSizeLevelManager.FontSizeLevel;
import com.velreren.qyui.style.parser.CssStyleParser;
import com.velreren.qyui.style.render.manager.ViewRender;
import com.velreren.qyui.style.theme.Theme;
import com.velreren.qyui.view.CombinedTextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The renders that ViewRender picks by view type, and the policies. */
@RunWith(RobolectricTestRunner.class)
public class StyleSetRenderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A style set of name/value pairs. */
    static StyleSet styleSet(String... properties) {
        StyleSet set = new StyleSet("test", FontSizeLevel.LEVEL_0, null, true, 0);
        CssStyleParser parser = new CssStyleParser();
        // Arguments alternate between name and value, so the loop steps by two. An odd count would
        // read past the end of the array at properties[i + 1].
        for (int i = 0; i < properties.length; i += 2) {
            // Each pair gets a fresh Theme and an empty map, and the parsed style is written into
            // the same set.
            parser.parseAttribute(new Theme("test"), set, properties[i], properties[i + 1], new HashMap<>());
        }
        return set;
    }

    @Test
    public void flexBoxStylesGoToTheYogaNode() {
        // An anonymous subclass with an empty onLayout is enough, because the test only reads
        // values from the Yoga node.
        AbsYogaLayout layout = new AbsYogaLayout(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }
        };
        StyleSet set = styleSet("flex-direction", "row", "flex-justify-content", "space_between", "flex-wrap", "wrap");
        // render returns true here, which shows the set was applied. The assertions below then
        // read direction, justify and wrap from the node.
        assertTrue(new ViewRender<>(layout).render(set, RenderPolicy.DEFAULT, null));
        assertEquals(YogaFlexDirection.ROW, layout.getYogaNode().getFlexDirection());
        assertEquals(YogaJustify.SPACE_BETWEEN, layout.getYogaNode().getJustifyContent());
        assertEquals(YogaWrap.WRAP, layout.getYogaNode().getWrap());
    }

    @Test
    public void policyNoneLeavesTheViewAsItWas() {
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(5, 5));
        // Under NONE the width stays at the 5 given to the layout params, and the left margin
        // stays 0 instead of becoming 3.
        new ViewRender<>(view).render(styleSet("width", "50px", "margin", "3px"), RenderPolicy.NONE, null);
        assertEquals(5, view.getLayoutParams().width);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
    }

    @Test
    public void combinedTextViewGetsTheTextStylesOnItsText() {
        CombinedTextView view = new CombinedTextView(context);
        StyleSet set = styleSet("color", "#123456", "font-size", "20px", "text-max-lines", "1", "padding", "2px");
        // The third argument is a second style set. Here its width of 30 ends up on the icon
        // view's layout params.
        new ViewRender<>(view).render(set, RenderPolicy.DEFAULT, styleSet("width", "30px"));
        // Color, font size and max lines all land on the inner TextView and not on the combined
        // view.
        assertEquals(0xFF123456, view.getTextView().getCurrentTextColor());
        assertEquals(20f, view.getTextView().getTextSize(), 0f);
        assertEquals(1, view.getTextView().getMaxLines());
        // Padding goes on the combined view itself. The inner text view's left padding stays 0, so
        // padding is not applied twice.
        assertEquals(2, view.getPaddingLeft());
        assertEquals(0, view.getTextView().getPaddingLeft());
        assertEquals(30, view.getIconView().getLayoutParams().width);
    }
}
