/*
 * Gives Space's spacing parsing a margin role. Its private Parser builds Margin instances, keeps
 * them in a shared String-keyed pool, and assigns them to styleSet.margin.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Margin Style
 */
class Margin(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Space(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<Margin>() {
        /**
         * Returns the same companion map on every call, so all Margin parsing shares one pool.
         * That pool is sized at 1024 up front, far larger than the other pools in these style
         * classes.
         */
        override fun getPool(): MutableMap<String, Margin> = POOL

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?) : Margin {
            return Margin(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: Margin) {
            styleSet.margin = attribute
        }

        companion object {

            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * Margin cache pool
         */
        private val POOL = ConcurrentHashMap<String, Margin>(1024)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> = Parser.sParser
    }
}
