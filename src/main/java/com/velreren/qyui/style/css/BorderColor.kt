/*
 * Border color style that inherits its parsing and validity check from Color and only adds parser
 * wiring. Its private Parser singleton, returned by obtainParser, hands out COLORPOOL, creates
 * BorderColor instances and assigns a finished one to StyleSet.borderColor.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class BorderColor(name: String, cssValueText: String, styleProvider: IStyleProvider?)
    : Color(name, cssValueText, styleProvider), Serializable {

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<BorderColor> {
            return Parser.sParser
        }

        /**
         * The map is typed to BorderColor and private to this class, so its entries stay apart
         * from the pools of the other style classes.
         */
        private val COLORPOOL = ConcurrentHashMap<String, BorderColor>(32)
    }

    private class Parser : AbsAttributeParser<BorderColor>() {

        override fun getPool(): MutableMap<String, BorderColor> {
            return COLORPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): BorderColor {
            return BorderColor(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: BorderColor) {
            styleSet.borderColor = attribute
        }

        companion object {
            internal var sParser: Parser = Parser()
        }
    }
}
