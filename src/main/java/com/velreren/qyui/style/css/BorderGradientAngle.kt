/*
 * Holds an integer angle read from the value text with StringUtils.parseInt and accepts only
 * values that are zero or above. A private Parser singleton, returned by obtainParser, supplies
 * the String-keyed POOL, creates BorderGradientAngle instances and assigns a finished one to
 * StyleSet.borderGradientAngle.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.utils.StringUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class BorderGradientAngle(name: String, cssValueText: String, styleProvider: IStyleProvider?)
    : AbsStyle<Int>(name, cssValueText, styleProvider), Serializable {

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }

        private val POOL = ConcurrentHashMap<String, BorderGradientAngle>(8)
    }

    override fun parse(cssValueText: String): Int? {
        // Parsing is delegated entirely, so whatever StringUtils.parseInt returns, including null,
        // becomes the parsed value.
        return StringUtils.parseInt(cssValueText)
    }

    override fun valid(): Boolean {
        // A value such as "90" or "0" is valid, while "-45" is not. The assertion needs a non-null
        // parsed value, so text that does not parse must not reach this check.
        return attribute!! >= 0
    }

    private class Parser : AbsAttributeParser<BorderGradientAngle>() {
        override fun getPool(): MutableMap<String, BorderGradientAngle> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): BorderGradientAngle {
            return BorderGradientAngle(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: BorderGradientAngle) {
            styleSet.borderGradientAngle = attribute
        }

        companion object {
            internal var sParser: Parser = Parser()
        }
    }
}
