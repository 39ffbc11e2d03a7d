/*
 * Turns overflow text into a YogaOverflow style and gives out the one parser that builds, pools
 * and stores such styles. CssStyleParser reaches it under "flex-over-flow". newInstance creates
 * the style, parse picks the enum, and loadAttribute hands the style to
 * StyleSet.setFlexOverFlowStyle.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaOverflow
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Style whose attribute is a YogaOverflow (css overflow), written into a StyleSet through setFlexOverFlowStyle.
 */
open class FlexOverFlowStyle(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<YogaOverflow>(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<FlexOverFlowStyle>() {
        override fun getPool(): MutableMap<String, FlexOverFlowStyle> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FlexOverFlowStyle {
            return FlexOverFlowStyle(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: FlexOverFlowStyle) {
            styleSet.setFlexOverFlowStyle(attribute)
        }

        companion object {
            /**
             * A single instance, created when the companion is first used; obtainParser returns
             * it, so every caller shares one parser and its pool.
             */
            internal var sParser = Parser()
        }
    }

    /**
     * Only three values are known: "scroll" gives SCROLL, while "auto" or "Hidden" give null.
     */
    override fun parse(cssValueText: String): YogaOverflow? {
        // Exact, case-sensitive keywords with underscores, as the other flex styles take them; any
        // other text gives null.
        return when (cssValueText) {
            "visible" -> YogaOverflow.VISIBLE
            "hidden" -> YogaOverflow.HIDDEN
            "scroll" -> YogaOverflow.SCROLL
            else -> null
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        private val POOL: ConcurrentHashMap<String, FlexOverFlowStyle> = ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
