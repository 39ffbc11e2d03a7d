/*
 * Converts CSS text into one of two Yoga display values and passes the result to a StyleSet
 * through setFlexDisplayStyle. The private Parser supplies AbsAttributeParser with the ALIGNPOOL
 * map, a factory for FlexDisplayStyle and that loader. Callers reach the Parser through
 * obtainParser.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaDisplay
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

open class FlexDisplayStyle(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<YogaDisplay>(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<FlexDisplayStyle>() {
        override fun getPool(): MutableMap<String, FlexDisplayStyle> {
            return ALIGNPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FlexDisplayStyle {
            return FlexDisplayStyle(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: FlexDisplayStyle) {
            styleSet.setFlexDisplayStyle(attribute)
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    override fun parse(cssValueText: String): YogaDisplay? {
        // Only "none" and "flex" are accepted, so "block", "" or "Flex" all return null.
        return when (cssValueText) {
            "none" -> YogaDisplay.NONE
            "flex" -> YogaDisplay.FLEX
            else -> null
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * The capacity of 32 is an initial size, not a limit on how many entries the map holds.
         */
        private val ALIGNPOOL: ConcurrentHashMap<String, FlexDisplayStyle> = ConcurrentHashMap(32)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
