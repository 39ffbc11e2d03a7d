/*
 * Maps CSS text to a Yoga align value for item alignment and hands the parsed style to a StyleSet.
 * The private Parser supplies AbsAttributeParser with three things: the ALIGNPOOL map, a factory
 * that builds a FlexAlignItemStyle, and a loader that calls setFlexAlignItem. Callers can reach
 * this Parser only through obtainParser.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaAlign
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

open class FlexAlignItemStyle(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<YogaAlign>(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<FlexAlignItemStyle>() {
        override fun getPool(): MutableMap<String, FlexAlignItemStyle> {
            return ALIGNPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FlexAlignItemStyle {
            return FlexAlignItemStyle(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: FlexAlignItemStyle) {
            styleSet.setFlexAlignItem(attribute)
        }

        companion object {
            /**
             * This is the one instance that obtainParser returns. Because it is an internal var,
             * code in the same module can replace it.
             */
            internal var sParser = Parser()
        }
    }

    /**
     * The match is exact and case-sensitive, so "flex_start" gives FLEX_START, while "flex-start"
     * or "Center" return null.
     */
    override fun parse(cssValueText: String): YogaAlign? {
        return when (cssValueText) {
            "auto" -> YogaAlign.AUTO
            "flex_start" -> YogaAlign.FLEX_START
            "center" -> YogaAlign.CENTER
            "flex_end" -> YogaAlign.FLEX_END
            "stretch" -> YogaAlign.STRETCH
            "baseline" -> YogaAlign.BASELINE
            else -> null
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * The capacity of 32 is only an initial sizing hint. This map is not shared with the pool
         * in FlexAlignSelfStyle.
         */
        private val ALIGNPOOL: ConcurrentHashMap<String, FlexAlignItemStyle> = ConcurrentHashMap(32)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
