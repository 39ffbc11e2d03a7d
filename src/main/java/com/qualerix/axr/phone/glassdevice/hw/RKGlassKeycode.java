/*
 * Glass key codes, each a distinct single-bit flag, so they can be combined with OR and tested
 * with AND.
 */
package com.qualerix.axr.phone.glassdevice.hw;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RKGlassKeycode {
    int GLASS_KEYCODE_BRIGHTNESS = 1 << 0;
    int GLASS_KEYCODE_VOLUMEDOWN = 1 << 1;
    int GLASS_KEYCODE_VOLUMEUP = 1 << 3;
    int GLASS_KEYCODE_POWER = 1 << 2;
    int GLASS_KEYCODE_BACK = 1 << 4;
}
