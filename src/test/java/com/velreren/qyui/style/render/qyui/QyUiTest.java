/*
 * Drives the QyUi facade the way a host app does. setUp initializes QyUi with the bundled base
 * theme and waits until the theme is loaded. The tests then read style sets by class name or with
 * an inline map, switch the skin and the font level, look up css tokens and day or night icons,
 * and render onto real views. tearDown resets the skin to "light" and installs a font-level
 * listener that returns null, so each test starts from the same theme state. Every expected color,
 * size and margin comes from that theme JSON.
 */
package com.velreren.qyui.style.render.qyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velreren.qyui.style.StyleSet;
import com.velreren.qyui.style.font.CssFontSizeLevelManager;
import com.velreren.qyui.style.font.CssFontSizeLevelManager.FontSizeLevel;
import com.velreren.qyui.style.render.RenderPolicy;
import com.velreren.qyui.style.theme.ThemeFallback;
import com.velreren.qyui.style.theme.ThemeInitialization;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The facade as a host uses it, with the built-in theme assets/qyui/base_layout.json. */
@RunWith(RobolectricTestRunner.class)
public class QyUiTest {
    private Application app;

    /** Initializes QyUi with the built-in theme and waits (at most 10 s) until it is loaded. */
    static void loadBaseTheme(Application app) throws InterruptedException {
        // initialize may return before the theme is loaded, so the loop below polls for it. The
        // three null arguments leave the other initialization options unset.
        QyUi.initialize(app, null, new ThemeInitialization(new ThemeFallback("base_layout", "1", "qyui/base_layout.json"), null, null), null, null);
        // The loop polls every 50 ms and gives up after 200 tries. If the theme is still null, the
        // assertion after the loop fails the test.
        for (int i = 0; i < 200 && QyUi.get(app).getTheme() == null; i++) {
            Thread.sleep(50);
        }
        // Idling the main looper runs whatever the load posted to the main thread before any test
        // reads the theme.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(QyUi.get(app).getTheme());
    }

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        loadBaseTheme(app);
    }

    @After
    public void tearDown() {
        QyUi.setThemeCurrentStyle(app, "light");
        // Replaces the LEVEL_2 listener that tokensFollowTheSkinAndTheFontLevel registers with one
        // that returns null.
        CssFontSizeLevelManager.INSTANCE.registerFontSizeLevelListener(() -> null);
    }

    @Test
    public void styleSetOfClassAndOfInlineMap() {
        StyleSet title = QyUi.getStyleSet(app, "title");
        assertEquals(0xFF222222, (int) title.getColor().getAttribute());
        assertEquals(16f, title.getFontSize().getSize(), 0f);
        // The inline map overrides only color. The font size of 16 still comes from the "title"
        // class.
        StyleSet inline = QyUi.get(app).getStyleSet("title", Collections.singletonMap("color", "#00FF00"));
        assertEquals(0xFF00FF00, (int) inline.getColor().getAttribute());
        assertEquals(16f, inline.getFontSize().getSize(), 0f);
        // An unknown class name gives null rather than an empty style set.
        assertNull(QyUi.getStyleSet(app, "no_such_class"));
    }

    @Test
    public void tokensFollowTheSkinAndTheFontLevel() {
        StyleSet title = QyUi.getStyleSet(app, "title");
        // The change id is kept so it can be compared after the skin switch.
        long changeId = title.getChangeId();
        QyUi.setThemeCurrentStyle(app, "dark");
        assertEquals("dark", QyUi.getThemeCurrentStyle(app));
        // The same title object, fetched before the switch, now reports the dark color. Sets
        // already handed out follow a skin change in place, and a larger change id marks it.
        assertEquals(0xFFEEEEEE, (int) title.getColor().getAttribute());
        assertTrue(title.getChangeId() > changeId);

        CssFontSizeLevelManager.INSTANCE.registerFontSizeLevelListener(() -> FontSizeLevel.LEVEL_2);
        // With the dark skin still active and the font level at LEVEL_2, a fresh lookup gives
        // 0xFFFFFFFF instead of the level 0 dark color 0xFFEEEEEE. The font level therefore takes
        // part in resolving color tokens.
        assertEquals(0xFFFFFFFF, (int) QyUi.getStyleSet(app, "title").getColor().getAttribute());
    }

    @Test
    public void cssTokenAndIcons() {
        StyleSet size = QyUi.getCssTokenValue(app, "title_size", "font-size");
        assertEquals(16f, size.getFontSize().getSize(), 0f);
        // An unknown token name gives null instead of an empty style set.
        assertNull(QyUi.getCssTokenValue(app, "no_such_token", "font-size"));
        // The boolean picks the night variant (true) or the day variant (false) of the icon name.
        assertEquals("home_night.png", QyUi.getDNIcon(app, "home", true));
        assertEquals("home_day.png", QyUi.getDNIcon(app, "home", false));
    }

    @Test
    public void rendersOntoLinearLayoutAndImageView() {
        FrameLayout parent = new FrameLayout(app);
        LinearLayout card = new LinearLayout(app);
        ImageView cover = new ImageView(app);
        // The card sits in a FrameLayout, so its layout params are margin params and the cast
        // below holds.
        parent.addView(card);
        card.addView(cover);

        assertTrue(QyUi.with(card).render(card, "card", RenderPolicy.DEFAULT));
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(120, lp.height);
        assertEquals(8, lp.leftMargin);
        assertEquals(8, lp.bottomMargin);
        assertEquals(4, card.getPaddingTop());
        assertEquals(8, card.getPaddingRight());
        // Top padding is 4, right is 8 and bottom is 0, so the theme gives the sides of the card
        // different values.
        assertEquals(0, card.getPaddingBottom());
        assertEquals(Gravity.CENTER, card.getGravity());
        GradientDrawable background = (GradientDrawable) card.getBackground();
        assertEquals(0xFFFFFFFF, background.getColor().getDefaultColor());
        // getCornerRadii()[0] is the top-left x radius of the GradientDrawable.
        assertEquals(6f, background.getCornerRadii()[0], 0f);
        // the same style set is not rendered twice
        assertFalse(QyUi.with(card).render(card, "card", RenderPolicy.DEFAULT));

        // IGNORE_BACKGROUND applies the size and scale type but leaves the background null. The
        // second ImageView, rendered with DEFAULT, shows that the "cover" class does carry a
        // background color.
        assertTrue(QyUi.with(cover).render(cover, "cover", RenderPolicy.IGNORE_BACKGROUND));
        assertEquals(160, cover.getLayoutParams().width);
        assertEquals(90, cover.getLayoutParams().height);
        assertEquals(ImageView.ScaleType.FIT_CENTER, cover.getScaleType());
        assertNull(cover.getBackground());
        ImageView other = new ImageView(app);
        QyUi.with(other).render(other, "cover", RenderPolicy.DEFAULT);
        assertEquals(0xFF333333, ((GradientDrawable) other.getBackground()).getColor().getDefaultColor());
    }
}
