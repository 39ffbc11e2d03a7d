package com.velreren.qyui.style.unit

import java.io.Serializable

/** Corner radii: top-left, top-right, bottom-right, bottom-left. */
class Cornering(val top: Sizing, val right: Sizing, val bottom: Sizing, val left: Sizing) : Serializable {

    constructor(all: Sizing) : this(all, all, all, all)

    /** Two values per corner, in GradientDrawable's order; a size that is no size counts as 0. */
    val radii: FloatArray
        get() = listOf(top, right, bottom, left).flatMap { val r = it.size.coerceAtLeast(0f); listOf(r, r) }.toFloatArray()

    /** The radius of all four corners, or null when they differ. */
    val radius: Float?
        get() = radii.distinct().singleOrNull()
}
