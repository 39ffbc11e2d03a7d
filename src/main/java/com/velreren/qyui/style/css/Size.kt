/*
 * Base for size-valued styles: the text becomes a Sizing, which is read back either as a float or
 * as an int truncated toward zero.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.unit.Sizing
import java.io.Serializable

abstract class Size(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<Sizing>(name, cssValueText, styleProvider), Serializable {
    override fun parse(cssValueText: String): Sizing? {
        return Sizing.Companion.obtain(cssValueText)
    }

    val size: Float
        get() {
            return attribute.size
        }
    val sizeInt: Int
        get() {
            // toInt drops the fraction, so 12.7 gives 12 and -0.5 gives 0.
            return attribute.size.toInt()
        }
}
