/*
 * A Color subtype that keeps Color's value parsing and differs only in where the parsed object is
 * stored: StyleSet.pressedColor. Its private Parser exposes a shared pool, constructs PressedColor
 * objects and performs that assignment. obtainParser returns the single Parser instance.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class PressedColor(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Color(name, cssValueText, styleProvider), Serializable {
    private class Parser : AbsAttributeParser<PressedColor>() {
        override fun getPool(): MutableMap<String, PressedColor> = POOL

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): PressedColor {
            return PressedColor(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: PressedColor) {
            // Writes the pressedColor slot, not the ordinary colour slot, which is what keeps this
            // type apart from Color.
            styleSet.pressedColor = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * Shared across all PressedColor parses and keyed by String, with an initial capacity of
         * 32.
         */
        private val POOL: ConcurrentHashMap<String, PressedColor> = ConcurrentHashMap(32)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
