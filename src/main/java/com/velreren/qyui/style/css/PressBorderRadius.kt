/*
 * A BorderRadius subtype whose Cornering value is produced by parseCompletely instead of the
 * inherited parse. Its private Parser supplies the shared pool, creates instances and stores them
 * in StyleSet.pressBorderRadius. obtainParser returns that single shared Parser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.unit.Cornering
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class PressBorderRadius(name: String, cssValueText: String, styleProvider: IStyleProvider?)
    : BorderRadius(name, cssValueText, styleProvider), Serializable {

    /**
     * Overrides BorderRadius's parse so that the whole text goes through parseCompletely; a null
     * Cornering from it is returned as is.
     */
    override fun parse(cssValueText: String): Cornering? {
        return parseCompletely(cssValueText)
    }


    private class Parser : AbsAttributeParser<PressBorderRadius>() {
        override fun getPool(): MutableMap<String, PressBorderRadius> = POOL

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): PressBorderRadius {
            return PressBorderRadius(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: PressBorderRadius) {
            styleSet.pressBorderRadius = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        /**
         * Keyed by String and shared across all parses of this type, starting with capacity for 64
         * entries.
         */
        private val POOL: ConcurrentHashMap<String, PressBorderRadius> = ConcurrentHashMap(64)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
