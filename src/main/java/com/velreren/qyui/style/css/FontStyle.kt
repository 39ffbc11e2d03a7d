/*
 * Maps a CSS font-style keyword to an android.graphics.Typeface style constant and supplies the
 * parser that pools FontStyle objects and stores them in StyleSet.fontStyle. The class is open,
 * and its parser is a single shared instance returned by obtainParser.
 */
package com.velreren.qyui.style.css

import android.graphics.Typeface
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 字体样式
 * 数字表示：NORMAL 0, BOLD = 1, ITALIC = 2, BOLD_ITALIC = 3
 *
 */
open class FontStyle(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<Int>(name, cssValueText, styleProvider), Serializable {

    /**
     * 解析
     */
    override fun parse(cssValueText: String): Int {
        // Matching is exact and case-sensitive, so "Bold", "bold " and any unknown or empty
        // keyword all fall through to Typeface.NORMAL.
        return if ("italic" == cssValueText) {
            Typeface.ITALIC
        } else if ("bold" == cssValueText) {
            Typeface.BOLD
        } else if ("bold-italic" == cssValueText) {
            Typeface.BOLD_ITALIC
        } else {
            Typeface.NORMAL
        }
    }

    /**
     * 解析器
     */
    private class Parser : AbsAttributeParser<FontStyle>() {
        override fun getPool(): MutableMap<String, FontStyle> {
            return FONTSTYLEPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FontStyle {
            return FontStyle(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: FontStyle) {
            styleSet.fontStyle = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * The initial capacity of 64 is only a sizing hint, and the concurrent map grows past it
         * and can be read and written from several threads.
         */
        protected var FONTSTYLEPOOL: ConcurrentHashMap<String, FontStyle> = ConcurrentHashMap(64)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }

}
