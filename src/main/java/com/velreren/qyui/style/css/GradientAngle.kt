/*
 * Holds a gradient angle read as an integer by StringUtils.parseInt and treats it as usable only
 * when it is not negative. Its private parser shares a POOL map of GradientAngle objects, builds
 * new ones on demand and places them in StyleSet.gradientAngle.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.utils.StringUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class GradientAngle(name: String, cssValueText: String, styleProvider: IStyleProvider?) :
    AbsStyle<Int>(name, cssValueText, styleProvider), Serializable {

    /**
     * 解析
     *
     * @param cssValueText css文本
     * @return 值
     */
    override fun parse(cssValueText: String): Int {
        return StringUtils.parseInt(cssValueText)
    }

    override fun valid(): Boolean {
        // Zero counts as valid, and a parsed -45 makes valid() false. No upper bound is checked,
        // so 405 passes.
        return attribute >= 0
    }


    private class Parser : AbsAttributeParser<GradientAngle>() {
        override fun getPool(): MutableMap<String, GradientAngle> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): GradientAngle {
            return GradientAngle(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: GradientAngle) {
            styleSet.gradientAngle = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * Every call through the shared parser uses this map, and as a ConcurrentHashMap it takes
         * lookups and inserts from several threads without extra locking.
         */
        private val POOL = ConcurrentHashMap<String, GradientAngle>(8)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> = Parser.sParser

    }

}
