/*
 * Holds a flex-basis value, inherits its parsing from Size, and wires it into a StyleSet through
 * setFlexBasisStyle. The private Parser feeds AbsAttributeParser with the HEIGHTPOOL map, a
 * constructor-based factory and that loader. obtainParser returns the Parser typed as
 * AbsAttributeParser<*>.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

/**
 * Adds no parse or valid override, so text handling is exactly that of Size.
 */
class FlexBasisStyle(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Size(name, cssValueText, styleProvider ), Serializable  {

    private class Parser : AbsAttributeParser<FlexBasisStyle>() {

        override fun getPool(): MutableMap<String, FlexBasisStyle> {
            return HEIGHTPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FlexBasisStyle {
            return FlexBasisStyle(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: FlexBasisStyle) {
            styleSet.setFlexBasisStyle(attribute)
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * The initial capacity of 256 is larger than the other flex pools here, but it is a sizing
         * hint rather than a cap.
         */
        private val HEIGHTPOOL: ConcurrentHashMap<String, FlexBasisStyle> = ConcurrentHashMap(256)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
