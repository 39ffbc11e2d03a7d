/*
 * Width reuses Size's parsing unchanged and adds only its own instance pool and a parser whose
 * loadAttribute passes the parsed value to StyleSet.setWidth. obtainParser hands out one shared
 * parser instance, so its pool is the one cache for every width value.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 对Size进行拓展
 */
class Width(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Size(name, cssValueText, styleProvider), Serializable {
    /**
     * WidthAttribute解析器
     */
    private class Parser : AbsAttributeParser<Width>() {
        override fun getPool(): MutableMap<String, Width> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): Width {
            return Width(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: Width) {
            styleSet.setWidth(attribute)
        }

        companion object {
            var sParser: Parser = Parser()
        }
    }

    companion object {
        /**
         * Starts with room for 256 entries; keys are the cache keys built in
         * AbsAttributeParser.parse.
         */
        private val POOL: ConcurrentHashMap<String, Width> = ConcurrentHashMap(256)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }

        private val serialVersionUID = 1L
    }
}
