/*
 * Reads a line count for text views as an integer and treats it as usable only when it is at least
 * 1. Its private Parser singleton makes instances, caches them in a String-keyed pool and loads
 * them into a StyleSet through setTextLines.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.utils.StringUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 文本控件显示行数，小于1时无效.
 */
class TextLines @JvmOverloads constructor(
    name: String, cssValueText: String,
    styleProvider: IStyleProvider?
) : AbsStyle<Int>(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<TextLines>() {

        override fun getPool(): MutableMap<String,TextLines> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): TextLines {
            return TextLines(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: TextLines) {
            styleSet.setTextLines(attribute)
        }

        companion object {

            internal var sParser: Parser = Parser()
        }
    }

    /**
     * How non-numeric text converts is left to StringUtils.parseInt.
     */
    override fun parse(cssValueText: String): Int? {
        return StringUtils.parseInt(cssValueText)
    }

    /**
     * For example 3 is valid while 0 or -2 is not. The attribute must be non-null here, since !!
     * throws otherwise.
     */
    override fun valid(): Boolean {
        return attribute!! >= 1
    }

    companion object {

        private const val serialVersionUID = 1L
        private val POOL = ConcurrentHashMap<String, TextLines>(8)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
