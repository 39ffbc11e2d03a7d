/*
 * Declares a Color subclass whose parser routes the parsed value to
 * setBackgroundPressedRippleColor on a StyleSet. Parsing of the value itself is inherited from
 * Color. The private Parser singleton, exposed through obtainParser, supplies the base parser with
 * this class's own concurrent map and a factory for new instances.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class BackgroundPressedRippleColor(
    name: String,
    cssValueText: String,
    styleProvider: IStyleProvider?
) :
    Color(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<BackgroundPressedRippleColor>() {

        override fun getPool(): MutableMap<String, BackgroundPressedRippleColor> {
            return COLORPOOL
        }

        override fun newInstance(
            name: String, content: String,
            styleProvider: IStyleProvider?
        ): BackgroundPressedRippleColor {
            return BackgroundPressedRippleColor(name, content, styleProvider)
        }

        override fun loadAttribute(
            styleSet: StyleSet,
            attribute: BackgroundPressedRippleColor
        ) {
            styleSet.setBackgroundPressedRippleColor(attribute)
        }

        companion object {
            internal var sParser = Parser()
        }

    }

    companion object {

        private const val serialVersionUID: Long = 1
        /**
         * Typed to BackgroundPressedRippleColor, so its entries stay apart from the pressed and
         * selected color maps; its initial capacity is 32.
         */
        private val COLORPOOL =
            ConcurrentHashMap<String, BackgroundPressedRippleColor>(32)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }


}
