/*
 * Adds no behaviour of its own to Size. It only supplies a parser, reached through obtainParser,
 * that builds Height objects, caches them in HEIGHTPOOL and writes them to StyleSet.height.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 高度
 *
 */
class Height(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Size(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<Height>() {
        override fun getPool(): MutableMap<String, Height> {
            return HEIGHTPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): Height {
            return Height(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: Height) {
            styleSet.height = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * It starts at capacity 256, the largest of these style pools, though the concurrent map
         * still grows beyond that when needed.
         */
        private val HEIGHTPOOL = ConcurrentHashMap<String, Height>(256)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }

}
