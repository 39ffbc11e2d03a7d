/*
 * Maps a fixed set of align-content keywords onto Yoga's YogaAlign enum and registers a parser
 * that assigns the result to StyleSet.flexAlignContent. Parsing is a plain keyword lookup with no
 * numeric values involved.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaAlign
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class FlexAlignContentStyle(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<YogaAlign>(name, cssValueText, styleProvider), Serializable {

    /**
     * Matching is exact and case-sensitive, and the keywords use underscores. So "flex_start" maps
     * to FLEX_START, while "flex-start" or "Center" fall through to null. Surrounding spaces are
     * not trimmed.
     */
    override fun parse(cssValueText: String): YogaAlign? {
        when (cssValueText) {
            "auto" -> return YogaAlign.AUTO
            "flex_start" -> return YogaAlign.FLEX_START
            "center" -> return YogaAlign.CENTER
            "flex_end" -> return YogaAlign.FLEX_END
            "stretch" -> return YogaAlign.STRETCH
            "baseline" -> return YogaAlign.BASELINE
        }
        return null
    }

    private class Parser : AbsAttributeParser<FlexAlignContentStyle>() {
        override fun getPool(): MutableMap<String, FlexAlignContentStyle> = ALIGNPOOL

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FlexAlignContentStyle? {
            return FlexAlignContentStyle(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: FlexAlignContentStyle) {
            styleSet.flexAlignContent = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {

        private val serialVersionUID = 1L

        /**
         * Pool of FlexAlignContentStyle instances returned by the parser's getPool. It is private
         * to this class.
         */
        private val ALIGNPOOL = ConcurrentHashMap<String, FlexAlignContentStyle>(32)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
