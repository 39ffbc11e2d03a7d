/*
 * Reuses BorderWidth's parsing and only directs the parsed object into StyleSet.pressBorderWidth.
 * The private Parser supplies the pool, a factory and that assignment. obtainParser returns the
 * one Parser held in its companion, so every caller works with the same parser and pool.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class PressBorderWidth(name: String, cssValueText: String, styleProvider: IStyleProvider?)  : BorderWidth(name, cssValueText, styleProvider), Serializable {
    private class Parser : AbsAttributeParser<PressBorderWidth>() {
        override fun getPool(): MutableMap<String, PressBorderWidth> = POOL

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): PressBorderWidth {
            return PressBorderWidth(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: PressBorderWidth) {
            styleSet.pressBorderWidth = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * Declared var, and getPool reads it on every call, so reassigning it changes which map
         * later calls receive.
         */
        private var POOL: ConcurrentHashMap<String, PressBorderWidth> = ConcurrentHashMap(32)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
