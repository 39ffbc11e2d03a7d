/*
 * Declares the line-spacing style, which takes all value parsing from Size. It differs only in its
 * parser, its own pool and loading itself into a StyleSet through setTextLineSpace.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 行间距
 */
class TextLineSpace(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Size(name, cssValueText, styleProvider), Serializable {

    /**
     * Kept as one instance in sParser and handed out by obtainParser, so every caller shares the
     * same parser and pool.
     */
    private class Parser : AbsAttributeParser<TextLineSpace>() {

        override fun getPool(): MutableMap<String,TextLineSpace> {
            return TEXTLINESPACEPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): TextLineSpace {
            return TextLineSpace(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: TextLineSpace) {
            styleSet.setTextLineSpace(attribute)
        }

        companion object {

            internal var sParser: Parser = Parser()
        }
    }

    companion object {

        /**
         * A map apart from the other styles' pools, so line-space instances are never mixed with
         * them.
         */
        private var TEXTLINESPACEPOOL = ConcurrentHashMap<String, TextLineSpace>(8)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
