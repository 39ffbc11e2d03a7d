/*
 * Reuses BorderColor's value handling unchanged and only routes the result to a different slot,
 * StyleSet.pressBorderColor. The private Parser provides the pool, the factory and that
 * assignment. obtainParser exposes the single Parser instance, so all callers share one parser
 * and, through getPool, one pool.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class PressBorderColor(name: String, cssValueText: String, styleProvider: IStyleProvider?) :
        BorderColor(name, cssValueText, styleProvider), Serializable {
    private class Parser : AbsAttributeParser<PressBorderColor>() {
        override fun getPool(): MutableMap<String, PressBorderColor> = POOL

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): PressBorderColor {
            return PressBorderColor(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: PressBorderColor) {
            // The only line that separates this class from a plain border colour: it writes
            // pressBorderColor, not the regular border field.
            styleSet.pressBorderColor = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        private val POOL: ConcurrentHashMap<String, PressBorderColor> = ConcurrentHashMap(32)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }

}
