/*
 * Declares the touch-padding style, which reuses all of Padding's value handling. It adds only a
 * private Parser singleton that creates instances, keeps them in its own pool and loads them into
 * a StyleSet through setTouchPadding.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.util.concurrent.ConcurrentHashMap

class TouchPadding(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Padding(name, cssValueText, styleProvider) {
    private class Parser : AbsAttributeParser<TouchPadding>() {
        override fun getPool(): MutableMap<String,TouchPadding> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): TouchPadding {
            return TouchPadding(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: TouchPadding) {
            styleSet.setTouchPadding(attribute)
        }

        companion object {
            internal var sParser: Parser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * Starts with room for 256 entries, larger than the 8 given to the sibling styles' pools.
         */
        private val POOL = ConcurrentHashMap<String, TouchPadding>(256)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
