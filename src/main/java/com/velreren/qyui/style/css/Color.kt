/*
 * Turns a CSS color string into an Int through ColorUtils.parseColor and registers a parser that
 * assigns the result to StyleSet.color. The class is open, and subclasses such as BorderStartColor
 * and EndColor inherit this parse while supplying their own pools and StyleSet targets.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.utils.ColorUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class Color(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<Int>(name, cssValueText, styleProvider), Serializable {

    /**
     * A null returned by ColorUtils.parseColor is passed straight through as the parse result.
     */
    override fun parse(cssValueText: String): Int? {
        return ColorUtils.parseColor(cssValueText)
    }

    private class Parser : AbsAttributeParser<Color>() {
        override fun getPool(): MutableMap<String, Color> = POOL

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): Color? {
            return Color(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: Color) {
            styleSet.color = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private val serialVersionUID = 1L

        /**
         * Holds only Color instances, since each subclass declares its own pool.
         */
        private val POOL = ConcurrentHashMap<String, Color>(32)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
