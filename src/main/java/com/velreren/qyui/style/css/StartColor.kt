/*
 * Holds a start color style whose value parsing is inherited from Color, and registers it in a
 * StyleSet through one shared Parser. obtainParser returns that Parser singleton. The Parser
 * supplies the string-keyed POOL, creates StartColor instances and hands them to
 * StyleSet.setStartColor.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

class StartColor(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Color(name, cssValueText, styleProvider), Serializable {

    companion object {
        private const val serialVersionUID: Long = 1L
        private val POOL: ConcurrentHashMap<String, StartColor> = ConcurrentHashMap(32)
        /**
         * 返回起始颜色属性的解析引擎
         * @return 解析引擎
         */
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }

    private class Parser : AbsAttributeParser<StartColor>() {
        override fun getPool(): MutableMap<String, StartColor> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): StartColor {
            return StartColor(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: StartColor) {
            styleSet.setStartColor(attribute)
        }

        companion object {
            /**
             * 内部持有单例提供给全局的引用
             */
            internal var sParser: Parser = Parser()
        }
    }

    /**
     * A start color reports itself valid only when its parsed value is nonzero, so a value of 0
     * makes valid return false.
     */
    override fun valid(): Boolean {
        return attribute != 0
    }

}
