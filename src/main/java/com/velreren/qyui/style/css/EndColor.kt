/*
 * Defines the end color style on top of Color's parsing. Its Parser creates EndColor instances,
 * keeps them in a dedicated pool and stores them into StyleSet.endColor.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class EndColor(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Color(name, cssValueText, styleProvider), Serializable {

    /**
     * Overrides the inherited validity test without calling it, so only a parsed color of 0 makes
     * this style report invalid.
     */
    override fun valid(): Boolean {
        return attribute != 0
    }

    private class Parser : AbsAttributeParser<EndColor>() {
        override fun getPool(): MutableMap<String, EndColor> = COLORPOOL

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): EndColor? {
            return EndColor(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: EndColor) {
            styleSet.endColor = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private val serialVersionUID = 1L

        private val COLORPOOL = ConcurrentHashMap<String, EndColor>(32)

        /**
         * Hands out the one shared Parser instance.
         */
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
