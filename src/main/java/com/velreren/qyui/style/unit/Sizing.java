package com.velreren.qyui.style.unit;

import com.velreren.qyui.screen.ScreenUtils;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A size from style text: a number with an optional unit, "px" (pixels), "dp"/"dip", "sp" or "%".
 * A bare number is pixels, or sp for a font size. Text that is no size gives {@link #UNSUPPORT}.
 * Written in Java because callers use both {@code sizing.size} and {@code sizing.getSize()}, and
 * both {@code Sizing.obtain} and {@code Sizing.Companion.obtain}.
 */
public class Sizing implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Unit { PX, DP, SP, PERCENT }

    /** The result for text that is no size; its size is negative. */
    public static final Sizing UNSUPPORT = new Sizing(-1f, Unit.PX);

    private static final Map<String, Sizing> POOL = new ConcurrentHashMap<>();

    private final float value;
    private final Unit unit;

    private Sizing(float value, Unit unit) {
        this.value = value;
        this.unit = unit;
    }

    public static Sizing obtain(String text) {
        return obtain(text, false);
    }

    /** Instances are shared per text. */
    public static Sizing obtain(String text, boolean isFont) {
        if (text == null) {
            return UNSUPPORT;
        }
        String key = isFont ? text + "&font" : text;
        Sizing sizing = POOL.get(key);
        if (sizing == null) {
            sizing = parse(text.trim().toLowerCase(Locale.ROOT), isFont);
            POOL.put(key, sizing);
        }
        return sizing;
    }

    private static Sizing parse(String text, boolean isFont) {
        Unit unit = isFont ? Unit.SP : Unit.PX;
        String number = text;
        if (text.endsWith("px")) {
            unit = Unit.PX;
            number = text.substring(0, text.length() - 2);
        } else if (text.endsWith("dip") || text.endsWith("dp")) {
            unit = Unit.DP;
            number = text.substring(0, text.length() - (text.endsWith("dip") ? 3 : 2));
        } else if (text.endsWith("sp")) {
            unit = Unit.SP;
            number = text.substring(0, text.length() - 2);
        } else if (text.endsWith("%")) {
            unit = Unit.PERCENT;
            number = text.substring(0, text.length() - 1);
        }
        try {
            return new Sizing(Float.parseFloat(number.trim()), unit);
        } catch (NumberFormatException e) {
            return UNSUPPORT;
        }
    }

    public Unit getUnit() {
        return unit;
    }

    /** In pixels; a percentage as a fraction (50% gives 0.5). */
    public float getSize() {
        switch (unit) {
            case DP:
                return value * ScreenUtils.getDensity();
            case SP:
                return value * ScreenUtils.getScaledDensity();
            case PERCENT:
                return value / 100f;
            default:
                return value;
        }
    }

    @Override
    public String toString() {
        return "Sizing{" + value + " " + unit + '}';
    }

    /** Lets Kotlin callers write {@code Sizing.Companion.obtain(text)}. */
    public static final class Companion {
        private Companion() {
        }

        public static Sizing obtain(String text) {
            return Sizing.obtain(text);
        }
    }
}
