/*
 * Like PressedColor, this is a Color subtype whose parsed value lands in a separate StyleSet slot,
 * selectedColor. A private Parser provides the pool, creates SelectedColor objects and performs
 * the assignment. obtainParser gives out the one Parser kept in the nested companion.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class SelectedColor(name: String, cssValueText: String, styleProvider: IStyleProvider?)
    : Color(name, cssValueText, styleProvider), Serializable {
    private class Parser : AbsAttributeParser<SelectedColor>() {
        override fun getPool(): MutableMap<String, SelectedColor> = POOL

        /**
         * The nullable return type is permitted, but a new SelectedColor is always returned.
         */
        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?)
                : SelectedColor? {
            return SelectedColor(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: SelectedColor) {
            styleSet.selectedColor = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        private val POOL: ConcurrentHashMap<String, SelectedColor> = ConcurrentHashMap(32)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*>? {
            return Parser.sParser
        }
    }

}
