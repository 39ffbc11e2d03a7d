/*
 * Reads an integer font-padding setting and places it on a StyleSet. Parsing is handed to
 * StringUtils.parseInt. The private Parser supplied by obtainParser creates instances, shares one
 * pool map and writes the result into styleSet.includeFontPadding.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.utils.StringUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class IncludeFontPadding(name: String, cssValueText: String, styleProvider: IStyleProvider?) :
    AbsStyle<Int>(name, cssValueText, styleProvider), Serializable {

    /**
     * Unlike LineBreak, this class does not override valid, so no sign check on the parsed integer
     * is made here.
     */
    override fun parse(cssValueText: String): Int {
        return StringUtils.parseInt(cssValueText)
    }

    private class Parser : AbsAttributeParser<IncludeFontPadding>() {
        override fun getPool(): MutableMap<String, IncludeFontPadding> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): IncludeFontPadding {
            return IncludeFontPadding(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: IncludeFontPadding) {
            styleSet.includeFontPadding = attribute
        }

        companion object {

            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * The initial capacity of 2 is only a sizing hint, and the map grows if more distinct keys
         * arrive.
         */
        private val POOL = ConcurrentHashMap<String, IncludeFontPadding>(2)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
