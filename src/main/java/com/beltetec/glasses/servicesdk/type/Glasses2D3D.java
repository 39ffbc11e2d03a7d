/*
 * IntDef constants 1 to 4 for one 2D and three 3D resolution and refresh modes; source retention
 * means lint checks ints, while compiled classes drop the annotation.
 */
package com.beltetec.glasses.servicesdk.type;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Glasses Mode 2D  3D
 */
@IntDef({
        Glasses2D3D.DEFAULT_2D_1080,
        Glasses2D3D.GLASSES_3D_540_120_HZ,
        Glasses2D3D.DEFAULT_3D_1080_60_HZ,
        Glasses2D3D.GLASSES_3D_1080_72_HZ,

})
@Retention(RetentionPolicy.SOURCE)
public @interface Glasses2D3D {
    int DEFAULT_2D_1080 = 1;
    int GLASSES_3D_540_120_HZ = 2;
    int DEFAULT_3D_1080_60_HZ = 3;
    int GLASSES_3D_1080_72_HZ = 4;
}
