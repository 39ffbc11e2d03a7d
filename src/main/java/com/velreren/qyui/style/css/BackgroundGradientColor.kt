/*
 * Turns a gradient value, a parenthesised angle followed by two or three colors, into a Gradient
 * and links the style to the parser framework. parse extracts the list, reads the angle through
 * Sizing, and resolves each color either by reference to another Color style or with ColorUtils.
 * It then marks the style valid. The private Parser singleton builds instances, uses its own map,
 * and stores results on a StyleSet with setBackgroundGradient.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.unit.Gradient
import com.velreren.qyui.style.unit.Sizing
import com.velreren.qyui.utils.ColorUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Parses (angle,startColor,endColor) or (angle,startColor,centerColor,endColor)
 */
class BackgroundGradientColor(name: String, cssValueText: String, styleProvider: IStyleProvider?) :
    AbsStyle<Gradient>(name, cssValueText, styleProvider) {

    private class Parser : AbsAttributeParser<BackgroundGradientColor>() {

        override fun newInstance(
            name: String, content: String,
            styleProvider: IStyleProvider?
        ): BackgroundGradientColor {
            return BackgroundGradientColor(name, content, styleProvider)
        }

        override fun loadAttribute(
            styleSet: StyleSet,
            attribute: BackgroundGradientColor
        ) {
            styleSet.setBackgroundGradient(attribute)
        }

        override fun getPool(): MutableMap<String, BackgroundGradientColor> {
            return POOL
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {

        private val POOL = ConcurrentHashMap<String, BackgroundGradientColor>(8)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<BackgroundGradientColor> {
            return Parser.sParser
        }

    }

    /**
     * Set only when parse builds a Gradient; valid() reports it.
     */
    private var mValid = false

    override fun parse(cssValueText: String): Gradient? {
        var gradient :Gradient? = null
        // Takes the text between the first '(' and the last ')', splits it on commas, trims each
        // item and drops trailing empty items. For example, "(90, #ff0000, #0000ff)" gives three
        // items, while "(90, red, ,)" gives only two.
        val colors = cssValueText.subSequence(
            cssValueText.indexOf('(') + 1,
            cssValueText.lastIndexOf(')')
        ).split(",".toRegex()).map { it.trim() }.dropLastWhile { it.isEmpty() }.toTypedArray()
        // Any count other than three or four leaves gradient null and mValid false.
        when (colors.size) {
            3 -> {
                val angle = Sizing.obtain(colors[0]).size
                val startColor = parseColor(colors[1])
                val endColor = parseColor(colors[2])
                // The angle's size is truncated to Int, and with three items no center color is
                // passed.
                gradient = Gradient(angle.toInt(), startColor, endColor = endColor)
                mValid = true
            }

            4 -> {
                val angle = Sizing.obtain(colors[0]).size
                val startColor = parseColor(colors[1])
                val centerColor = parseColor(colors[2])
                val endColor = parseColor(colors[3])
                gradient = Gradient(angle.toInt(), startColor, centerColor, endColor)
                mValid = true
            }
        }
        return gradient
    }

    private fun parseColor(colorValue :String): Int {
        var rtn = 0
        // A reference resolves to another style, and a referenced style that is not a Color leaves
        // the result at 0.
        if (isRef(colorValue)) {
            val colorStyle = getAbsStyleByRef(colorValue)
            if (colorStyle is Color) {
                rtn = colorStyle.attribute.toInt()
            }
        } else {
            rtn = ColorUtils.parseColor(colorValue, 0)
        }
        return rtn
    }

    fun getStartColor() :Int {
        return attribute.startColor
    }

    fun getEndColor() : Int{
        return attribute.endColor
    }

    fun getCenterColor() : Int?{
        return attribute.centerColor
    }

    fun getAngle() : Int?{
        return attribute.angle
    }

    override fun valid(): Boolean {
        return mValid
    }

}
