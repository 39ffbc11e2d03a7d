/*
 * Parses a border-radius value of one to four space-separated sizes into a Cornering and exposes
 * that result's radii. The AbsStyle parse hook is routed to parseCompletely. The nested Parser
 * gives the attribute-parsing code three things: a factory for new instances, a pool map, and the
 * step that stores a result into StyleSet.borderRadius. obtainParser hands out that one Parser
 * instance.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.unit.Cornering
import com.velreren.qyui.style.unit.Sizing
import com.velreren.qyui.utils.CollectionUtils
import com.velreren.qyui.utils.StringUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class BorderRadius(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<Cornering>(name, cssValueText, styleProvider), Serializable {

    /**
     * Both properties read through the parsed Cornering held in attribute.
     */
    val radii: FloatArray
        get() = attribute.radii

    val radius: Float?
        get() = attribute.radius

    override fun parse(cssValueText: String): Cornering? {
        return parseCompletely(cssValueText)
    }

    /**
     * A single part goes to the single-size Cornering constructor, and two or more parts fill top,
     * right, bottom and left in that order. Blank input, or input whose split leaves no parts,
     * yields null.
     */
    protected fun parseCompletely(cssValueText: String): Cornering? {
        if (StringUtils.isEmpty(cssValueText)) {
            return null
        }
        // Splitting on a single space keeps inner empty strings, so "4px  8px" gives ["4px", "",
        // "8px"]. Only trailing empties are dropped.
        val valueArr = cssValueText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (!CollectionUtils.isNullOrEmpty(valueArr)) {
            if (valueArr.size == 1) {
                val top = Sizing.obtain(valueArr[0])
                return Cornering(top)
            }

            // Corners that are not given stay UNSUPPORT. For example, "4px 8px" sets top to 4px
            // and right to 8px and leaves bottom and left unset. A fifth or later part is ignored,
            // because i is never matched past 3. A leading space, as in " 4px", splits into two
            // parts, so that input takes this path rather than the single-size one.
            var unitTop = Sizing.UNSUPPORT
            var unitRight = Sizing.UNSUPPORT
            var unitBottom = Sizing.UNSUPPORT
            var unitLeft = Sizing.UNSUPPORT
            var i = 0
            for (valueStr in valueArr) {
                // empty parts (e.g. from repeated spaces) do not take a corner slot
                if (!StringUtils.isEmpty(valueStr.trim { it <= ' ' })) {
                    if (i == 0) {
                        unitTop = Sizing.obtain(valueStr.trim { it <= ' ' })
                    }
                    if (i == 1) {
                        unitRight = Sizing.obtain(valueStr.trim { it <= ' ' })
                    }
                    if (i == 2) {
                        unitBottom = Sizing.obtain(valueStr.trim { it <= ' ' })
                    }
                    if (i == 3) {
                        unitLeft = Sizing.obtain(valueStr.trim { it <= ' ' })
                    }
                    i++
                }
            }
            return Cornering(unitTop, unitRight, unitBottom, unitLeft)
        }
        return null
    }

    private class Parser : AbsAttributeParser<BorderRadius>() {
        override fun getPool(): MutableMap<String, BorderRadius> = BORDERRADIUSPOOL

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): BorderRadius? {
            return BorderRadius(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: BorderRadius) {
            styleSet.borderRadius = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private val serialVersionUID = 1L

        protected val BORDERRADIUSPOOL = ConcurrentHashMap<String, BorderRadius>(64)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }

}
