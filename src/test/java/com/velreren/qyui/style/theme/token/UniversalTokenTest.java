/*
 * Tests how UniversalToken resolves a token name for a font level and a theme. A token's map is
 * keyed by theme, by level code, or by both joined with "|". The second test shows the lookup
 * order: theme with level first, then theme alone, then level alone, then the default "d" entry.
 */
package com.velreren.qyui.style.theme.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velreren.qyui.style.font.CssFontSizeLevelManager.FontSizeLevel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class UniversalTokenTest {

    /**
     * TokenInfo gets null as its first argument, because only name, level and theme matter to
     * these lookups.
     */
    private static String lookup(UniversalToken tokens, String name, FontSizeLevel level, String theme) {
        return tokens.getUniversalToken(new UniversalToken.TokenInfo(null, name, level, theme));
    }

    @Test
    public void lightAndDarkAreToldApartAtEveryLevel() {
        Map<String, String> text = new HashMap<>();
        text.put("light|d", "light-d");
        text.put("dark|d", "dark-d");
        text.put("light|xl", "light-xl");
        text.put("dark|xl", "dark-xl");
        UniversalToken tokens = new UniversalToken();
        tokens.addTokens("$text", text);
        // LEVEL_0 matches the "d" keys and LEVEL_2 the "xl" keys, and the theme prefix keeps light
        // and dark apart at both levels.
        assertEquals("light-d", lookup(tokens, "$text", FontSizeLevel.LEVEL_0, "light"));
        assertEquals("dark-d", lookup(tokens, "$text", FontSizeLevel.LEVEL_0, "dark"));
        assertEquals("light-xl", lookup(tokens, "$text", FontSizeLevel.LEVEL_2, "light"));
        assertEquals("dark-xl", lookup(tokens, "$text", FontSizeLevel.LEVEL_2, "dark"));
    }

    @Test
    public void lookupFallsFromCombinedToThemeToLevelToDefault() {
        Map<String, String> size = new HashMap<>();
        size.put("dark|l", "combined");
        size.put("dark", "theme");
        size.put("l", "level");
        size.put("d", "default");
        size.put("xl", "xl");
        UniversalToken tokens = new UniversalToken();
        tokens.addTokens("$size", size);
        // For LEVEL_1 in dark, "dark|l" wins over both "dark" and "l".
        assertEquals("combined", lookup(tokens, "$size", FontSizeLevel.LEVEL_1, "dark"));
        assertEquals("theme", lookup(tokens, "$size", FontSizeLevel.LEVEL_0, "dark"));
        // There is no "light|l" or "light" key, so the level key "l" answers.
        assertEquals("level", lookup(tokens, "$size", FontSizeLevel.LEVEL_1, "light"));
        assertEquals("default", lookup(tokens, "$size", FontSizeLevel.LEVEL_0, "light"));
        // LEVEL_3 resolves to the "xl" entry, as LEVEL_2 does, rather than falling to "default".
        assertEquals("xl", lookup(tokens, "$size", FontSizeLevel.LEVEL_3, "light"));
        // An unregistered token name gives null.
        assertNull(lookup(tokens, "$unknown", FontSizeLevel.LEVEL_0, "light"));
    }
}
