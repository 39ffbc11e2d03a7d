/*
 * Checks that StyleSetContext.visit reports a bad css entry to the Clinic exception handler and
 * still parses the entries after it. The test installs its own Clinic handler factory and a perf
 * config that answers true for "low-device". tearDown puts both back, so later tests see the
 * defaults.
 */
package com.velreren.qyui.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velreren.qyui.clinic.Clinic;
import com.velreren.qyui.clinic.IClinicExceptionHandler;
import com.velreren.qyui.clinic.IClinicHandlerFactory;
import com.velreren.qyui.clinic.IClinicSuspiciousHandler;
import com.velreren.qyui.context.UIContext;
import com.velreren.qyui.style.font.CssFontSizeLevelManager.FontSizeLevel;
import com.velreren.qyui.style.parser.CssStyleParser;
import com.velreren.qyui.style.theme.Theme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StyleSetContextTest {
    /**
     * Taken when the test object is built, so tearDown can restore the factory that was installed
     * before this test replaced it.
     */
    private final IClinicHandlerFactory defaultFactory = Clinic.INSTANCE.getClinicHandlerFactory();

    @After
    public void tearDown() {
        Clinic.INSTANCE.setClinicHandlerFactory(defaultFactory);
        // This perf config returns each key's default value, which undoes the "low-device" answer
        // set in the test.
        UIContext.setPerfConfig((group, key, defaultValue) -> defaultValue);
    }

    @Test
    public void badEntryGoesToClinicAndTheRestIsParsed() {
        List<Exception> reported = new ArrayList<>();
        Clinic.INSTANCE.setClinicHandlerFactory(new IClinicHandlerFactory() {
            @Override
            public IClinicExceptionHandler getClinicExceptionHandler() {
                return (module, exception) -> reported.add(exception);
            }

            @Override
            public IClinicSuspiciousHandler getClinicSuspiciousHandler() {
                return (module, info) -> { };
            }
        });
        // Only the "low-device" key answers true. Per the existing comment and the assertion
        // below, the context then keeps no source map, so its JSON comes out as "{}".
        UIContext.setPerfConfig((group, key, defaultValue) -> "low-device".equals(key));
        // A LinkedHashMap keeps insertion order, so the bad color entry is visited before width.
        // The width check below shows that one failure does not stop later entries.
        Map<String, Object> css = new LinkedHashMap<>();
        // An Integer where the parser expects a string. Visiting it ends in a ClassCastException,
        // which the handler above records.
        css.put("color", 5);
        css.put("width", "10px");
        StyleSet set = new StyleSet("test", FontSizeLevel.LEVEL_0, null, true, 0);
        StyleSetContext context = new StyleSetContext(set, new Theme("test"), css, new CssStyleParser(), 0);
        context.visit();

        assertEquals(1, reported.size());
        assertTrue(reported.get(0) instanceof ClassCastException);
        assertNotNull(set.getWidth());
        // a low-memory device keeps no source map, but the count taken before
        assertEquals("{}", context.getStyleSetJson());
        // The count is 2 even though color failed, so it counts both map entries and not only the
        // ones that parsed.
        assertEquals(2, context.getStyleCount());
    }
}
