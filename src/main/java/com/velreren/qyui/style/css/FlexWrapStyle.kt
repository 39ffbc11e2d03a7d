/*
 * Turns flex-wrap text into a YogaWrap style and gives out the one parser that builds, pools and
 * stores such styles. CssStyleParser reaches it under "flex-wrap". newInstance builds the style
 * from its name and value text, parse picks the enum, and loadAttribute passes the style to
 * StyleSet.setFlexWrapStyle.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaWrap
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Style whose attribute is a YogaWrap (css flex-wrap), written into a StyleSet through setFlexWrapStyle.
 */
open class FlexWrapStyle(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<YogaWrap>(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<FlexWrapStyle>() {
        override fun getPool(): MutableMap<String, FlexWrapStyle> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FlexWrapStyle {
            return FlexWrapStyle(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: FlexWrapStyle) {
            styleSet.setFlexWrapStyle(attribute)
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    /**
     * For example "wrap_reverse" gives WRAP_REVERSE, but "nowrap" without the underscore gives
     * null.
     */
    override fun parse(cssValueText: String): YogaWrap? {
        // Exact, case-sensitive keywords with underscores, as the other flex styles take them; any
        // other text gives null.
        return when (cssValueText) {
            "no_wrap" -> YogaWrap.NO_WRAP
            "wrap" -> YogaWrap.WRAP
            "wrap_reverse" -> YogaWrap.WRAP_REVERSE
            else -> null
        }
    }

    companion object {
        /**
         * Fixes the Java serialization version of the class, so serialized styles still load after
         * edits as long as it stays 1.
         */
        private const val serialVersionUID = 1L
        private val POOL: ConcurrentHashMap<String, FlexWrapStyle> = ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
