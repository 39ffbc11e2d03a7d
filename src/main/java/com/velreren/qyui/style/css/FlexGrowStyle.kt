/*
 * Reads a float grow factor from CSS text and stores it into a StyleSet through setFlexGrowStyle.
 * Number reading is left to StringUtils.parseFloat, and valid then turns away negative results.
 * The private Parser links POOL, a factory and the loader for AbsAttributeParser, and callers
 * reach it only through obtainParser.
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

class FlexGrowStyle(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<Float>(name, cssValueText, styleProvider), Serializable {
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
     * A grow factor of 0 is accepted and -1 is rejected, because the check is greater-or-equal.
     */
    override fun valid(): Boolean {
        return attribute >= 0
    }

    private class Parser : AbsAttributeParser<FlexGrowStyle>() {
        override fun getPool(): MutableMap<String, FlexGrowStyle> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FlexGrowStyle {
            return FlexGrowStyle(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: FlexGrowStyle) {
            styleSet.setFlexGrowStyle(attribute)
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * This POOL is separate from FlexAspectRatioStyle's POOL despite the same name, because
         * each companion declares its own private map.
         */
        private val POOL: ConcurrentHashMap<String, FlexGrowStyle> = ConcurrentHashMap(8)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
