/*
 * Parses an integer line-break setting and treats negative results as invalid. Instances are
 * assigned to styleSet.lineBreak through the private Parser that obtainParser returns.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.utils.StringUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class LineBreak(name: String, cssValueText: String, styleProvider: IStyleProvider?): AbsStyle<Int>(name, cssValueText, styleProvider), Serializable {
    override fun parse(cssValueText: String): Int {
        return StringUtils.parseInt(cssValueText)
    }

    /**
     * Only zero or above counts as valid: an attribute of 0 or 3 passes, while -1 fails.
     */
    override fun valid(): Boolean {
        return attribute >= 0
    }

    private class Parser : AbsAttributeParser<LineBreak>() {
        override fun getPool(): MutableMap<String, LineBreak> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): LineBreak {
            return LineBreak(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: LineBreak) {
            styleSet.lineBreak = attribute
        }

        companion object {

            internal var sParser = Parser()
        }
    }

    companion object {
        /**
         * Declared in the companion so it compiles to a static field of LineBreak, which Java
         * serialization reads as the class's version.
         */
        private const val serialVersionUID = 1L
        /**
         * Pool shared by every call to getPool; the initial capacity of 8 is a hint, and the map
         * grows past it.
         */
        private val POOL = ConcurrentHashMap<String, LineBreak>(8)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
