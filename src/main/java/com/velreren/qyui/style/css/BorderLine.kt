/*
 * Border line style that inherits parsing and validity from LineStyle and adds only parser wiring.
 * Its private Parser singleton, returned by obtainParser, hands out BORDERLINEPOOL and creates
 * BorderLine instances from a name, content text and optional style provider.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class BorderLine(name: String, cssValueText: String, styleProvider: IStyleProvider?)
    : LineStyle(name, cssValueText, styleProvider), Serializable {

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }

        /**
         * A mutable companion property read by the nested Parser through getPool. It holds
         * BorderLine entries keyed by string.
         */
        protected var BORDERLINEPOOL = ConcurrentHashMap<String, BorderLine>(32)
    }

    private class Parser : AbsAttributeParser<BorderLine>() {

        override fun getPool(): MutableMap<String, BorderLine> {
            return BORDERLINEPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): BorderLine {
            return BorderLine(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: BorderLine) {}

        companion object {
            internal var sParser: Parser = Parser()
        }
    }
}
