/*
 * Wraps a min-width value as a Size subtype and connects it to attribute parsing through a private
 * Parser. The Parser supplies the shared instance pool, builds new MinWidth objects and stores a
 * parsed one into StyleSet.minWidth. obtainParser hands every caller the same Parser object.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class MinWidth(name: String, cssValueText: String, styleProvider: IStyleProvider?) :
        Size(name, cssValueText, styleProvider), Serializable {
    private class Parser : AbsAttributeParser<MinWidth>() {
        override fun getPool(): MutableMap<String, MinWidth> = MIN_WIDTH_POOL

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): MinWidth {
            return MinWidth(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: MinWidth) {
            styleSet.minWidth = attribute
        }

        companion object {
            /**
             * Created once, when the nested companion first loads, and returned unchanged by
             * obtainParser.
             */
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * One map shared by every MinWidth parse and keyed by String; 8 is only the starting
         * capacity, and the map grows past it.
         */
        private val MIN_WIDTH_POOL: ConcurrentHashMap<String, MinWidth> = ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }

}
