/*
 * Converts CSS text into a Yoga flex direction and hands the result to a StyleSet through
 * setFlexDirectionStyle. parse does the conversion. The private Parser gives AbsAttributeParser
 * the ALIGNPOOL map, a factory for FlexDirectionStyle and the loader, and obtainParser is how
 * callers get that Parser.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaFlexDirection
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

open class FlexDirectionStyle(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<YogaFlexDirection>(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<FlexDirectionStyle>() {
        override fun getPool(): MutableMap<String, FlexDirectionStyle> {
            return ALIGNPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FlexDirectionStyle {
            return FlexDirectionStyle(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: FlexDirectionStyle) {
            styleSet.setFlexDirectionStyle(attribute)
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    /**
     * Accepts four exact, case-sensitive words: "row_reverse" gives ROW_REVERSE, whereas
     * "row-reverse" or "ROW" give null.
     */
    override fun parse(cssValueText: String): YogaFlexDirection? {
        return when (cssValueText) {
            "column" -> YogaFlexDirection.COLUMN
            "column_reverse" -> YogaFlexDirection.COLUMN_REVERSE
            "row" -> YogaFlexDirection.ROW
            "row_reverse" -> YogaFlexDirection.ROW_REVERSE
            else -> null
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * Although it is named ALIGNPOOL, this map holds only FlexDirectionStyle instances and is
         * private to this class.
         */
        private val ALIGNPOOL: ConcurrentHashMap<String, FlexDirectionStyle> = ConcurrentHashMap(32)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            // Returns whatever Parser instance sParser holds at the time of the call.
            return Parser.sParser
        }
    }
}
