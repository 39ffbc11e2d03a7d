/*
 * Reads a float aspect ratio from CSS text and stores it into a StyleSet through
 * setFlexAspectRatioStyle. parse leaves number reading to StringUtils.parseFloat, and valid then
 * rejects negative values. The private Parser links the POOL map, a factory and that loader for
 * AbsAttributeParser, and callers reach it only through obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.utils.StringUtils

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

class FlexAspectRatioStyle(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<Float>(name, cssValueText, styleProvider), Serializable {
    /**
     * 解析
     *
     * @param cssValueText 等待解析的文本
     * @return 解析后的属性 解析失败或不支持解析则会返回null
     */
    override fun parse(cssValueText: String): Float? {
        return StringUtils.parseFloat(cssValueText)
    }

    /**
     * Zero counts as valid: 0.0 passes and -0.5 fails.
     */
    override fun valid(): Boolean {
        return attribute >= 0
    }

    private class Parser : AbsAttributeParser<FlexAspectRatioStyle>() {
        override fun getPool(): MutableMap<String, FlexAspectRatioStyle> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FlexAspectRatioStyle {
            return FlexAspectRatioStyle(name, content, styleProvider)
        }

        /**
         * Routes the finished style to the aspect-ratio slot of the given StyleSet.
         */
        override fun loadAttribute(styleSet: StyleSet, attribute: FlexAspectRatioStyle) {
            styleSet.setFlexAspectRatioStyle(attribute)
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * The initial capacity of 8 is only a sizing hint, so the map still grows past eight
         * entries.
         */
        private val POOL: ConcurrentHashMap<String, FlexAspectRatioStyle> = ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
