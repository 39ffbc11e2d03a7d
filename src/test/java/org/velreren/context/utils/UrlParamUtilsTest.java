/*
 * Pins how UrlParamUtils merges a map of parameters into a URL's query and how it tells whether a
 * URL carries card_v=3.0. The params helper builds a LinkedHashMap, so pairs are appended in the
 * order they are written.
 */
package org.velreren.context.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlParamUtilsTest {

    /**
     * Takes keys and values in alternation; an odd count throws ArrayIndexOutOfBoundsException on
     * the last key. A repeated key overwrites the value but keeps its first position.
     */
    private static LinkedHashMap<String, String> params(String... keyValues) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void replacesPresentKeysAndAppendsTheOthersInOrder() {
        // Trace: x exists and becomes 9 in place and y is untouched. Then z and w are appended in
        // map order, with the $1 value copied literally.
        assertEquals("a?x=9&y=2&z=3&w=$1",
                UrlParamUtils.appendOrReplaceUrlParameter("a?x=1&y=2", params("x", "9", "z", "3", "w", "$1")));
    }

    @Test
    public void startsAQueryAndSkipsEmptyKeysAndNullValues() {
        // With no ? in the URL, the first kept pair starts the query. The empty key and the null
        // value are dropped, while an empty value still gives b=.
        assertEquals("http://h/p?a=1&b=",
                UrlParamUtils.appendOrReplaceUrlParameter("http://h/p", params("a", "1", "", "2", "c", null, "b", "")));
        // A builder that already ends in & gets the pair without a second separator.
        assertEquals("a?x=1&k=v", UrlParamUtils.appendParam(new StringBuilder("a?x=1&"), params("k", "v")).toString());
    }

    @Test
    public void keyAfterABarInAValueIsNotAParameter() {
        // x=1 sits inside q's value after a bar, so x is not found as a key and x=2 is appended
        // rather than replacing it.
        assertEquals("a?q=v|x=1&x=2", UrlParamUtils.appendOrReplaceUrlParameter("a?q=v|x=1", params("x", "2")));
    }

    @Test
    public void cardV3UrlNeedsAWholeParameter() {
        // card_v=3.0 counts whether it comes first or last in the query. A longer value such as
        // 3.01 or a longer key such as xcard_v does not count.
        assertTrue(UrlParamUtils.isCardV3Url(new StringBuilder("u?card_v=3.0&a=1")));
        assertTrue(UrlParamUtils.isCardV3Url(new StringBuilder("u?a=1&card_v=3.0")));
        assertFalse(UrlParamUtils.isCardV3Url(new StringBuilder("u?card_v=3.01")));
        assertFalse(UrlParamUtils.isCardV3Url(new StringBuilder("u?xcard_v=3.0")));
    }
}
