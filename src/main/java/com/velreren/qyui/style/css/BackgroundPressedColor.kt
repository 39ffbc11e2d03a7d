/*
 * Defines the pressed-state background color style, inheriting value parsing from Color. Its
 * private Parser singleton, handed out by obtainParser, keeps instances in a dedicated concurrent
 * map and creates BackgroundPressedColor objects. It applies each one to a StyleSet via
 * setBackgroundPressedColor.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class BackgroundPressedColor(name: String, cssValueText: String, styleProvider: IStyleProvider?) :
    Color(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<BackgroundPressedColor>() {

        override fun getPool(): MutableMap<String, BackgroundPressedColor> {
            return COLORPOOL
        }

        override fun newInstance(
            name: String, content: String,
            styleProvider: IStyleProvider?
        ): BackgroundPressedColor {
            return BackgroundPressedColor(name, content, styleProvider)
        }

        override fun loadAttribute(
            styleSet: StyleSet,
            attribute: BackgroundPressedColor
        ) {
            // This setter is the only thing that routes the attribute to the pressed slot of the
            // StyleSet instead of another color slot.
            styleSet.setBackgroundPressedColor(attribute)
        }

        companion object {
            internal var sParser = Parser()
        }

    }

    companion object {

        private const val serialVersionUID: Long = 1
        private val COLORPOOL = ConcurrentHashMap<String, BackgroundPressedColor>(32)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }


}
