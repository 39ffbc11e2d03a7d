/*
 * Turns CSS text into a Float and stores the result into StyleSet.pressAlpha. parse does the
 * conversion for each instance. A private Parser supplies the pool, builds PressAlpha objects and
 * performs the StyleSet assignment, and obtainParser returns that one shared Parser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.utils.StringUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class PressAlpha(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<Float>(name, cssValueText, styleProvider), Serializable {
    private class Parser : AbsAttributeParser<PressAlpha>() {
        override fun getPool(): MutableMap<String, PressAlpha> = POOL

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): PressAlpha {
            return PressAlpha(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: PressAlpha) {
            styleSet.pressAlpha = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    /**
     * Delegates to StringUtils.parseFloat and passes 1f as the default value, so the result is a
     * plain float such as 0.5f for the text "0.5".
     */
    override fun parse(cssValueText: String): Float {
        return StringUtils.parseFloat(cssValueText, 1f)
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * Pool shared by all PressAlpha parses, keyed by String, with an initial capacity of 32.
         */
        private val POOL: ConcurrentHashMap<String, PressAlpha> = ConcurrentHashMap(32)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
