/*
 * Exercises CssStyleParser.parseAttribute on single properties. Valid values come back as typed
 * style objects and are pooled, so an identical name and value pair returns the same instance.
 * Invalid values come back as a fresh object each time, or as null. The tests also cover margin
 * shorthand, CssParserException for an unknown property, and TextShadow equality by value.
 */
package com.velreren.qyui.style.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velreren.qyui.style.AbsStyle;
import com.velreren.qyui.style.css.BorderRadius;
import com.velreren.qyui.style.css.FontSize;
import com.velreren.qyui.style.css.Margin;
import com.velreren.qyui.style.css.TextShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Css properties parsed into typed, pooled styles. */
@RunWith(RobolectricTestRunner.class)
public class CssStyleParserTest {
    private final CssStyleParser parser = new CssStyleParser();

    @Test
    public void propertiesParseIntoPooledStyles() throws Exception {
        FontSize size = (FontSize) parser.parseAttribute("font-size", "12px");
        assertEquals(12f, size.getSize(), 0f);
        // assertSame proves the pooling: the second "12px" parse returns the very object made by
        // the first call.
        assertSame(size, parser.parseAttribute("font-size", "12px"));
        // "#FF0000" gives no alpha, yet the parsed int is 0xFFFF0000, so a six-digit color gets
        // full alpha.
        assertEquals(0xFFFF0000, (int) (Integer) parser.parseAttribute("color", "#FF0000").getAttribute());

        // Two values separated by a double space fill top and right, and bottom stays 0. The extra
        // space is tolerated.
        Margin margin = (Margin) parser.parseAttribute("margin", "1px  2px");
        assertEquals(1, margin.getTop());
        assertEquals(2, margin.getRight());
        assertEquals(0, margin.getBottom());
        // One value fills every side: left and bottom both read 5.
        Margin all = (Margin) parser.parseAttribute("margin", "5px");
        assertEquals(5, all.getLeft());
        assertEquals(5, all.getBottom());

        BorderRadius radius = (BorderRadius) parser.parseAttribute("border-radius", "4px");
        assertEquals(4f, radius.getRadius(), 0f);
    }

    @Test
    public void invalidStylesAreNotPooled() throws Exception {
        // A line count of "0" gives a style whose valid() is false. Such a style is not pooled, so
        // the next identical parse returns a different object.
        AbsStyle<?> lines = parser.parseAttribute("text-lines", "0");
        assertFalse(lines.valid());
        assertNotSame(lines, parser.parseAttribute("text-lines", "0"));
        // An empty value yields null rather than an invalid style object.
        assertNull(parser.parseAttribute("width", ""));
    }

    @Test(expected = CssStyleParser.CssParserException.class)
    public void unknownPropertyThrows() throws Exception {
        parser.parseAttribute("no-such-property", "1");
    }

    @Test
    public void textShadowsCompareByTheirValues() {
        // Two shadows built from the same string are equal and have equal hash codes. Changing
        // only the third length, from 3px to 4px, makes them unequal.
        TextShadow a = new TextShadow("text-shadow", "1px 2px 3px #80000000", null);
        TextShadow b = new TextShadow("text-shadow", "1px 2px 3px #80000000", null);
        assertTrue(a.valid());
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertFalse(a.equals(new TextShadow("text-shadow", "1px 2px 4px #80000000", null)));
    }

    @Test
    public void aBlankColorIsInvalidInsteadOfThrowing() throws Exception {
        // A blank color parses to an invalid style, and parseAttribute does not throw.
        assertFalse(parser.parseAttribute("color", " ").valid());
    }
}
