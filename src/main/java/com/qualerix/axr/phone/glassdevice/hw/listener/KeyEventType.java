/*
 * Limits annotated int parameters to the click kinds 1, 2 and 3; SOURCE retention means only lint
 * and compile-time tools see it.
 */
package com.qualerix.axr.phone.glassdevice.hw.listener;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(value = {KeyEventType.SINGLE_CLICK, KeyEventType.DOUBLE_CLICK, KeyEventType.LONG_CLICK})
@Retention(RetentionPolicy.SOURCE)
public @interface KeyEventType {
    int SINGLE_CLICK = 1;
    int DOUBLE_CLICK = 2;
    int LONG_CLICK = 3;
}
