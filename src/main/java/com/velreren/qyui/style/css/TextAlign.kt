/*
 * Represents text alignment as a style whose parsing is inherited from Align, and wires it to
 * StyleSet through a singleton Parser. obtainParser exposes that Parser. The Parser reads and
 * fills TEXTALIGNPOOL, constructs TextAlign from name, content and provider, and stores each
 * result with StyleSet.setTextAlign.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

class TextAlign(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Align(name, cssValueText, styleProvider), Serializable {
    companion object {
        private const val serialVersionUID: Long = 1L
        /**
         * Holds only TextAlign instances keyed by string; in this file it is read only by
         * Parser.getPool.
         */
        protected val TEXTALIGNPOOL: ConcurrentHashMap<String, TextAlign> = ConcurrentHashMap<String, TextAlign>(8)

        /**
         * 返回文字对齐属性的解析引擎
         *
         * @return 解析引擎
         */
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }

    private class Parser : AbsAttributeParser<TextAlign>() {
        override fun getPool(): MutableMap<String, TextAlign> {
            return TEXTALIGNPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): TextAlign {
            return TextAlign(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: TextAlign) {
            styleSet.setTextAlign(attribute)
        }

        companion object {
            /**
             * 内部持有单例提供给全局的引用
             */
            internal var sParser: Parser = Parser()
        }
    }
}
