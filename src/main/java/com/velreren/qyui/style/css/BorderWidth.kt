/*
 * Declares the border width style, which takes all of its value parsing from Size. It differs only
 * in its nested Parser, which builds BorderWidth instances, pools them in a map of its own and
 * assigns them to StyleSet.borderWidth.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class BorderWidth(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Size(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<BorderWidth>() {
        override fun getPool(): MutableMap<String, BorderWidth> = POOL

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): BorderWidth? {
            return BorderWidth(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: BorderWidth) {
            styleSet.borderWidth = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private val serialVersionUID = 1L

        private val POOL = ConcurrentHashMap<String, BorderWidth>(32)

        /**
         * Returns the single Parser created in the nested companion, so every caller shares one
         * parser object.
         */
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
