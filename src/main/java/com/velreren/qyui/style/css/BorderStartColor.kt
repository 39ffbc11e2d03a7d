/*
 * Defines the border start color style. It reuses Color's parsing, and its Parser stores results
 * into StyleSet.borderStartColor using a pool separate from Color's.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Logical properties of the css
 */
class BorderStartColor(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Color(name, cssValueText, styleProvider), Serializable {

    /**
     * Overrides the inherited check without calling it, so validity here depends only on whether
     * the parsed color differs from 0.
     */
    override fun valid(): Boolean {
        return attribute != 0
    }

    private class Parser : AbsAttributeParser<BorderStartColor>() {
        override fun getPool(): MutableMap<String, BorderStartColor> = COLORPOOL

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): BorderStartColor? {
            return BorderStartColor(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: BorderStartColor) {
            styleSet.borderStartColor = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private val serialVersionUID = 1L

        /**
         * Keyed pool of BorderStartColor instances, handed to the parser through getPool and kept
         * apart from Color's own pool.
         */
        private val COLORPOOL = ConcurrentHashMap<String, BorderStartColor>(32)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
