/*
 * Reuses Size's parsing for a maximum width and stores the result in styleSet.maxWidth via the
 * private Parser that obtainParser returns.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class MaxWidth(name: String, cssValueText: String, styleProvider: IStyleProvider?): Size(name, cssValueText, styleProvider), Serializable {

    private class Parser :
        AbsAttributeParser<MaxWidth>() {

        override fun getPool(): MutableMap<String, MaxWidth> {
            // Returns a map holding only MaxWidth objects, separate from the pools of other Size
            // subclasses.
            return MAX_WIDTH_POOL
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: MaxWidth) {
            styleSet.maxWidth = attribute
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): MaxWidth {
            return MaxWidth(name, content, styleProvider)
        }

        companion object {

            /**
             * A single parser instance serves the process, and obtainParser returns whatever this
             * var currently holds. Reassigning it inside the module changes the parser that every
             * caller gets.
             */
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        private val MAX_WIDTH_POOL = ConcurrentHashMap<String, MaxWidth>(8)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
