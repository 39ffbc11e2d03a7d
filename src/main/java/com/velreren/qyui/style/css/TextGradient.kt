/*
 * Parses a three-token value of a width and two colours into a Gradient for text. A private Parser
 * singleton, returned by obtainParser, creates instances, keeps them in a shared String-keyed pool
 * and loads each into a StyleSet through setTextGradient. The getters then read back the parsed
 * Gradient.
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

class TextGradient @JvmOverloads constructor(
    name: String, cssValueText: String,
    styleProvider: IStyleProvider?
) : AbsStyle<Gradient>(name, cssValueText, styleProvider) {
    /**
     * Splits on single spaces and drops only trailing empty tokens. So "10px #ff0000 #0000ff"
     * gives three tokens and a Gradient, while a doubled inner space adds an empty token, and the
     * value then yields null with mValid left false.
     */
    override fun parse(cssValueText: String): Gradient? {
        val result = cssValueText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (result.size == 3) {
            val width = Sizing.obtain(result[0]).getSize()
            val startColor = parseColor(result[1])
            val endColor = parseColor(result[2])
            mValid = true
            // The width is truncated toward zero, so a size of 12.7 becomes 12; no angle is passed
            // here.
            return Gradient(width.toInt(), startColor, endColor = endColor)
        }
        return null
    }

    /**
     * A reference resolves to its style, and only a Color style supplies a colour; any other kind
     * gives 0.
     */
    private fun parseColor(colorValue: String): Int {
        return if (isRef(colorValue)) {
            val absStyle = getAbsStyleByRef(colorValue)
            if (absStyle is Color) absStyle.attribute!! else 0
        } else {
            ColorUtils.parseColor(colorValue, 0)
        }
    }

    /**
     * Each getter needs a parsed attribute, since !! throws when it is null.
     */
    fun getStartColor(): Int{
        return attribute!!.startColor
    }

    fun getEndColor(): Int{
        return attribute!!.endColor
    }

    fun getAngle(): Int? {
        return attribute!!.angle
    }

    private var mValid = false

    override fun valid(): Boolean {
        return mValid
    }

    private class Parser : AbsAttributeParser<TextGradient>() {
        override fun newInstance(
            name: String, content: String,
            styleProvider: IStyleProvider?
        ): TextGradient {
            return TextGradient(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: TextGradient) {
            styleSet.setTextGradient(attribute)
        }

        override fun getPool(): MutableMap<String,TextGradient> {
            return POOL
        }

        companion object {
            internal var sParser: Parser = Parser()
        }
    }

    companion object {
        private val POOL = ConcurrentHashMap<String, TextGradient>(8)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<TextGradient> {
            return Parser.sParser
        }
    }
}
