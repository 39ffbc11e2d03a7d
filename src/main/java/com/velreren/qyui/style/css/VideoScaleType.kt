/*
 * Defines a pooled style attribute that turns a CSS scale-type code into one of two string
 * constants. Its nested parser caches instances in a shared map and stores the result on a
 * StyleSet through setVideoScaleType, and callers reach that parser only through obtainParser.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.util.concurrent.ConcurrentHashMap

class VideoScaleType(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<String>(name, cssValueText, styleProvider) {
    /**
     * Only "1" maps to FIT_END; "0" and any other text, such as "2" or "fit", yield DEFAULT.
     */
    override fun parse(cssValueText: String): String {
        when (cssValueText) {
        "0" -> return DEFAULT
        "1" -> return FIT_END
        else -> return DEFAULT
    }
    }

    /**
     * VideoScaleType解析器
     */
    private class Parser : AbsAttributeParser<VideoScaleType>() {
        override fun getPool(): MutableMap<String, VideoScaleType> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): VideoScaleType {
            return VideoScaleType(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: VideoScaleType) {
            styleSet.setVideoScaleType(attribute)
        }

        companion object {
            internal var sParser: Parser = Parser()
        }
    }

    companion object {
        const val DEFAULT: String = "0"
        const val FIT_END: String = "1"
        /**
         * Every parse reaches this map through getPool, so cached instances are reused across
         * StyleSets.
         */
        private val POOL: ConcurrentHashMap<String, VideoScaleType> = ConcurrentHashMap()
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
