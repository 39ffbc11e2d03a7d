/*
 * Declares the selected-state background color, reusing Color for value parsing and adding only
 * its connection to the parser framework. The private Parser singleton from obtainParser gives the
 * base parser a dedicated concurrent map and creates BackgroundSelectedColor instances. It applies
 * each one to a StyleSet via setBackgroundSelectedColor.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class BackgroundSelectedColor(name: String, cssValueText: String, styleProvider: IStyleProvider?) :
    Color(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<BackgroundSelectedColor>() {

        override fun getPool(): MutableMap<String, BackgroundSelectedColor> {
            return COLORPOOL
        }

        override fun newInstance(
            name: String, content: String,
            styleProvider: IStyleProvider?
        ): BackgroundSelectedColor {
            return BackgroundSelectedColor(name, content, styleProvider)
        }

        override fun loadAttribute(
            styleSet: StyleSet,
            attribute: BackgroundSelectedColor
        ) {
            styleSet.setBackgroundSelectedColor(attribute)
        }

        companion object {
            internal var sParser = Parser()
        }

    }

    companion object {

        private const val serialVersionUID: Long = 1
        private val COLORPOOL = ConcurrentHashMap<String, BackgroundSelectedColor>(32)

        /**
         * Declared as AbsAttributeParser<*>, so callers get the shared singleton without seeing
         * its private type, and every call returns the same Parser.
         */
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }


}
