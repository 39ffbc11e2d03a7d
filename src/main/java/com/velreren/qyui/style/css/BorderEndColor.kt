/*
 * Color style stored in StyleSet.borderEndColor that reuses Color parsing but narrows what counts
 * as valid. Its private Parser singleton, reached through obtainParser, supplies the String-keyed
 * COLORPOOL, creates BorderEndColor instances and assigns them to the StyleSet.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class BorderEndColor(name: String, cssValueText: String, styleProvider: IStyleProvider?)
    : Color(name, cssValueText, styleProvider), Serializable {

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }

        private val COLORPOOL = ConcurrentHashMap<String, BorderEndColor>(32)
    }

    override fun valid(): Boolean {
        // Any text whose color resolves to the integer 0 is treated as not valid. Every other
        // integer passes. The assertion requires a parsed attribute to exist before this is
        // called.
        return attribute!! != 0
    }

    private class Parser : AbsAttributeParser<BorderEndColor>() {
        override fun getPool(): MutableMap<String, BorderEndColor> {
            return COLORPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): BorderEndColor {
            return BorderEndColor(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: BorderEndColor) {
            styleSet.borderEndColor = attribute
        }

        companion object {
            internal var sParser: Parser = Parser()
        }
    }
}
