/*
 * Integer codes for glass touch gestures: short press, long press, forward slide and backward
 * slide, numbered 2 to 5.
 */
package com.qualerix.axr.phone.glassdevice.hw;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RKGlassTouchEvent {
    /**
     * 短按
     */
    int SHORT_PRESS = 2;
    /**
     * 长按
     */
    int LONG_PRESS = 3;
    /**
     * 前滑
     */
    int FORWARD_SLIDE = 4;
    /**
     * 后滑
     */
    int BACKWARD_SLIDE = 5;
}
