/*
 * Parses shadow padding text into a Spacing and registers it in a StyleSet through one shared
 * Parser. The static obtainParser hands out that Parser. The Parser supplies the string-keyed
 * POOL, builds new ShadowPadding instances and passes each one to StyleSet.setShadowPadding.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.unit.Spacing
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

class ShadowPadding(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Padding(name, cssValueText, styleProvider), Serializable {
    /**
     * Sends the text straight to parseCompletely with this property's name. Any lookup or caching
     * the inherited parse performs is skipped, so each instance parses its own text.
     */
    override fun parse(cssValueText: String): Spacing? {
        return parseCompletely(mCssPropertyName, cssValueText)
    }

    companion object {
        private const val serialVersionUID: Long = 1L
        /**
         * This is the map that getPool hands out, shared by every ShadowPadding the Parser
         * handles.
         */
        private val POOL: ConcurrentHashMap<String, ShadowPadding> = ConcurrentHashMap<String, ShadowPadding>(8)

        /**
         * 返回阴影的padding属性的解析引擎
         *
         * @return 解析引擎
         */
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }

    /**
     * 阴影的padding[ShadowPadding]样式解析引擎
     */
    private class Parser : AbsAttributeParser<ShadowPadding>() {
        override fun getPool(): MutableMap<String, ShadowPadding> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): ShadowPadding {
            return ShadowPadding(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: ShadowPadding) {
            styleSet.setShadowPadding(attribute)
        }

        companion object {
            /**
             * 内部持有单例提供给全局的引用
             */
            internal var sParser: Parser = Parser()
        }
    }
}
