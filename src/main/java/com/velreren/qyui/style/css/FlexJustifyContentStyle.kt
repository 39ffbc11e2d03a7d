/*
 * Turns justify-content text into a YogaJustify style and gives out the one parser that builds,
 * pools and stores such styles. CssStyleParser reaches it under "flex-justify-content" through
 * obtainParser. The parser's newInstance creates the style from its name and value text, the parse
 * override picks the enum, and loadAttribute writes the finished style into a StyleSet. Created
 * styles are kept in the companion's POOL map by String key.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaJustify
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Style whose attribute is a YogaJustify (css justify-content), written into a StyleSet through setFlexJustifyContentStyle.
 */
open class FlexJustifyContentStyle(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<YogaJustify>(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<FlexJustifyContentStyle>() {
        override fun getPool(): MutableMap<String, FlexJustifyContentStyle> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FlexJustifyContentStyle {
            return FlexJustifyContentStyle(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: FlexJustifyContentStyle) {
            styleSet.setFlexJustifyContentStyle(attribute)
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    /**
     * For example "space_between" gives SPACE_BETWEEN, while the CSS spelling "space-between" with
     * a hyphen, or "Center", gives null.
     */
    override fun parse(cssValueText: String): YogaJustify? {
        // Exact, case-sensitive keywords with underscores, as the other flex styles take them; any
        // other text gives null.
        return when (cssValueText) {
            "flex_start" -> YogaJustify.FLEX_START
            "center" -> YogaJustify.CENTER
            "flex_end" -> YogaJustify.FLEX_END
            "space_between" -> YogaJustify.SPACE_BETWEEN
            "space_around" -> YogaJustify.SPACE_AROUND
            "space_evenly" -> YogaJustify.SPACE_EVENLY
            else -> null
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * Shared by every Parser of this class through getPool; a ConcurrentHashMap, so several
         * threads can read and write it at once.
         */
        private val POOL: ConcurrentHashMap<String, FlexJustifyContentStyle> = ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
