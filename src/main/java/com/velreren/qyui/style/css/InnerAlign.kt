/*
 * Reuses Align's parsing unchanged and differs only in where the result goes. Its private Parser
 * creates InnerAlign instances, keeps them in this class's own pool map, and assigns them to
 * styleSet.innerAlign.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class InnerAlign(name: String, cssValueText: String, styleProvider: IStyleProvider?) : Align(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<InnerAlign>() {
        override fun getPool(): MutableMap<String, InnerAlign> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): InnerAlign {
            return InnerAlign(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: InnerAlign) {
            styleSet.innerAlign = attribute
        }

        companion object {

            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * The map is protected rather than private, and the nested Parser reads it through
         * getPool. The capacity of 8 is an initial hint only.
         */
        protected val POOL: ConcurrentHashMap<String, InnerAlign> = ConcurrentHashMap(8)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
