/*
 * Maps CSS text to a Yoga align value for a node's own alignment and hands the parsed style to a
 * StyleSet. The private Parser gives AbsAttributeParser its own ALIGNPOOL map, a factory for
 * FlexAlignSelfStyle and a loader that calls setFlexAlignSelf. Callers get the Parser only through
 * obtainParser. The accepted words are the same as in FlexAlignItemStyle, but each list lives in
 * its own code.
 */
package com.velreren.qyui.style.css

import com.facebook.yoga.YogaAlign
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

open class FlexAlignSelfStyle(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<YogaAlign>(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<FlexAlignSelfStyle>() {
        override fun getPool(): MutableMap<String, FlexAlignSelfStyle> {
            return ALIGNPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FlexAlignSelfStyle {
            return FlexAlignSelfStyle(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: FlexAlignSelfStyle) {
            styleSet.setFlexAlignSelf(attribute)
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    /**
     * Only these six underscore spellings are recognised. An empty string or any other text yields
     * null.
     */
    override fun parse(cssValueText: String): YogaAlign? {
        return when (cssValueText) {
            "auto" -> YogaAlign.AUTO
            "flex_start" -> YogaAlign.FLEX_START
            "center" -> YogaAlign.CENTER
            "flex_end" -> YogaAlign.FLEX_END
            "stretch" -> YogaAlign.STRETCH
            "baseline" -> YogaAlign.BASELINE
            else -> null
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * This pool is separate from FlexAlignItemStyle's pool, even though both parse the same
         * words, so entries are never shared between the two properties.
         */
        private val ALIGNPOOL: ConcurrentHashMap<String, FlexAlignSelfStyle> = ConcurrentHashMap(32)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
