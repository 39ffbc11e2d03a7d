/*
 * Maps a CSS alignment keyword to an Aligning value and connects this style to the attribute
 * parsing framework. A private Parser singleton, reached through obtainParser, gives the base
 * parser a shared map and a factory for new Align objects. It also supplies the hook that stores a
 * finished Align on a StyleSet through setAlign.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.unit.Aligning
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class Align(name: String, cssValueText: String, styleProvider: IStyleProvider?) :
    AbsStyle<Aligning>(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<Align>() {

        override fun getPool(): MutableMap<String, Align> {
            return ALIGNPOOL
        }

        override fun newInstance(
            name: String, content: String,
            styleProvider: IStyleProvider?
        ): Align {
            return Align(name, content, styleProvider)
        }

        override fun loadAttribute(
            styleSet: StyleSet,
            attribute: Align
        ) {
            styleSet.setAlign(attribute)
        }

        companion object {
            internal var sParser = Parser()
        }

    }

    /**
     * Matching is exact and case-sensitive: "center" yields CENTER, while "Center" or " center"
     * fall to the else branch and return null.
     */
    override fun parse(cssValueText: String): Aligning? {
        var result: Aligning? = null
        result =  when (cssValueText) {
            "center" -> Aligning.CENTER
            "left" -> Aligning.LEFT
            "right" -> Aligning.RIGHT
            "top" -> Aligning.TOP
            "bottom" -> Aligning.BOTTOM
            else -> null
        }
        return result
    }

    companion object {

        private const val serialVersionUID: Long = 1
        /**
         * Every Align parse reaches this map through getPool, and ConcurrentHashMap lets several
         * threads read and write it at once.
         */
        private val ALIGNPOOL = ConcurrentHashMap<String, Align>(32)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }


}
