/*
 * IntDef of three SDK client modes numbered 0 to 2; with source retention, lint can flag ints
 * outside this set.
 */
package com.beltetec.glasses.servicesdk.type;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SDK MODE
 */
@IntDef({
        SdkMode.TINY_CLIENT,
        SdkMode.DEFAULT_FULL_CLIENT,
        SdkMode.QVR_CLIENT,

})
@Retention(RetentionPolicy.SOURCE)
public @interface SdkMode {
    int TINY_CLIENT = 0;
    /**
     * default mode
     */
    int DEFAULT_FULL_CLIENT = 1;
    /**
     * used for QVR mode
     */
    int QVR_CLIENT = 2;

}
