/*
 * Vertical counterpart of GradientCenterX that parses the text with StringUtils.parseFloat and
 * 0.5f and rejects negative results in valid(). Through its private parser it pools instances in
 * POOL and stores them in StyleSet.gradientCenterY.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.utils.StringUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class GradientCenterY(name: String, cssValueText: String, styleProvider: IStyleProvider?) :
    AbsStyle<Float>(name, cssValueText, styleProvider), Serializable {

    /**
     * 解析
     *
     * @param cssValueText css文本
     * @return 值
     */
    override fun parse(cssValueText: String): Float {
        return StringUtils.parseFloat(cssValueText, 0.5f)
    }

    override fun valid(): Boolean {
        // Zero counts as valid and -0.2 does not, and no upper limit is applied, so 2.0 still
        // passes.
        return attribute >= 0
    }


    private class Parser : AbsAttributeParser<GradientCenterY>() {
        override fun getPool(): MutableMap<String, GradientCenterY> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): GradientCenterY {
            return GradientCenterY(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: GradientCenterY) {
            styleSet.gradientCenterY = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * This pool is separate from GradientCenterX's, so cached vertical and horizontal centers
         * never mix.
         */
        private val POOL = ConcurrentHashMap<String, GradientCenterY>(8)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> = Parser.sParser

    }

}
