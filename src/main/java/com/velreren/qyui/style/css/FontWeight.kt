/*
 * Turns a CSS font-weight keyword into a Typeface style constant, with a private parser that
 * creates FontWeight objects, caches them in FONTWEIGHTPOOL and assigns them to
 * StyleSet.fontWeight.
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
 * 字体粗细 原始属性
 *
 */
class FontWeight(name: String, cssValueText: String, styleProvider: IStyleProvider?) :
    AbsStyle<Int>(name, cssValueText, styleProvider), Serializable {

    /**
     * 解析
     *
     * @param cssValueText css字符串
     * @return 字体粗细
     */
    override fun parse(cssValueText: String): Int {
        // Only the exact string "bold" gives Typeface.BOLD, while "normal", numeric weights such
        // as "700" and every other text give Typeface.NORMAL.
        return if ("normal" == cssValueText) {
            Typeface.NORMAL
        } else if ("bold" == cssValueText) {
            Typeface.BOLD
        } else {
            Typeface.NORMAL
        }
    }

    /**
     * Each override is a hook for AbsAttributeParser: getPool supplies the cache, newInstance
     * builds a fresh style, and loadAttribute writes it into the target StyleSet.
     */
    private class Parser : AbsAttributeParser<FontWeight>() {
        override fun getPool(): MutableMap<String, FontWeight> {
            return FONTWEIGHTPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FontWeight {
            return FontWeight(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: FontWeight) {
            styleSet.fontWeight = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        private var FONTWEIGHTPOOL: ConcurrentHashMap<String, FontWeight> = ConcurrentHashMap(8)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
