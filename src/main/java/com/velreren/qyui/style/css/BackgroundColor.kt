/*
 * Declares the background color style. Value parsing is inherited from Color, and a private Parser
 * singleton, returned by obtainParser, gives the base parser this type's own map. That parser
 * builds BackgroundColor instances and stores each one on a StyleSet with setBackgroundColor.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class BackgroundColor(name: String, cssValueText: String, styleProvider: IStyleProvider?) :
    Color(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<BackgroundColor>() {

        override fun getPool(): MutableMap<String, BackgroundColor> {
            return COLORPOOL
        }

        override fun newInstance(
            name: String, content: String,
            styleProvider: IStyleProvider?
        ): BackgroundColor {
            return BackgroundColor(name, content, styleProvider)
        }

        override fun loadAttribute(
            styleSet: StyleSet,
            attribute: BackgroundColor
        ) {
            styleSet.setBackgroundColor(attribute)
        }

        companion object {
            internal var sParser = Parser()
        }

    }

    companion object {

        private const val serialVersionUID: Long = 1
        /**
         * Kept apart from the pressed and selected color maps, so background colors never share
         * entries with them; its initial capacity of 128 is larger than theirs.
         */
        private val COLORPOOL = ConcurrentHashMap<String, BackgroundColor>(128)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }


}
