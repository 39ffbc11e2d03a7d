/*
 * Holds padding values as a Space subtype and registers them with attribute parsing through a
 * private Parser. The Parser exposes a shared pool, constructs Padding objects and assigns them to
 * StyleSet.padding. The class is open, but because Parser is private, subclasses keep the value
 * handling without getting a parser of their own.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class Padding(name: String, cssValueText: String, styleProvider: IStyleProvider?)
    : Space(name, cssValueText, styleProvider), Serializable {
    private class Parser : AbsAttributeParser<Padding>() {
        override fun getPool(): MutableMap<String, Padding> = POOL

        /**
         * The nullable return type is allowed, but this override always returns a fresh Padding.
         */
        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): Padding? {
            return Padding(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: Padding) {
            styleSet.padding = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * Starts with room for 256 entries, more than the 8 used for MinWidth; the map still grows
         * beyond that.
         */
        private val POOL: ConcurrentHashMap<String, Padding> = ConcurrentHashMap(256)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
