/*
 * Parses a four-token text shadow into fields of the style object itself: x offset, y offset, blur
 * radius and colour. That object then serves as its own attribute. A private Parser singleton
 * creates instances, pools them by String and loads them into a StyleSet via setTextShadow. The
 * getters expose the parsed fields.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.unit.Sizing
import com.velreren.qyui.utils.ColorUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class TextShadow @JvmOverloads constructor(
    name: String, cssValueText: String, styleProvider: IStyleProvider?
) : AbsStyle<TextShadow>(name, cssValueText, styleProvider), Serializable {
    /**
     * Set only when parse accepts exactly four tokens; otherwise the fields keep their zero
     * defaults.
     */
    private var mValid = false

    // attribute is this object itself, so AbsStyle's equals and hashCode, which compare
    // attribute, would call themselves without end: the parsed fields are compared instead.
    override fun equals(other: Any?): Boolean = other is TextShadow && mCssPropertyName == other.mCssPropertyName && toString() == other.toString()

    override fun hashCode(): Int = 31 * mCssPropertyName.hashCode() + toString().hashCode()

    override fun valid(): Boolean {
        return mValid
    }

    /**
     * equals and hashCode compare this text, so adding, removing or reformatting a field here
     * changes which shadows count as equal.
     */
    override fun toString(): String {
        return "TextShadow{" +
                "mShadowLayerRadius=" + mShadowLayerRadius +
                ", mShadowLayerDx=" + mShadowLayerDx +
                ", mShadowLayerDy=" + mShadowLayerDy +
                ", mShadowLayerColor=" + mShadowLayerColor +
                ", mValid=" + mValid +
                '}'
    }

    fun getShadowLayerRadius(): Float {
        return mShadowLayerRadius
    }

    fun getShadowLayerDx(): Float {
        return mShadowLayerDx
    }

    fun getShadowLayerDy(): Float {
        return mShadowLayerDy
    }

    fun getShadowLayerColor(): Int {
         return mShadowLayerColor
    }

    /**
     * shadowLayerRadius
     */
    private var mShadowLayerRadius = 0f

    /**
     * shadowLayerDx
     */
    private var mShadowLayerDx = 0f

    /**
     * shadowLayerDy
     */
    private var mShadowLayerDy = 0f

    /**
     * shadowLayerColor
     */
    private var mShadowLayerColor = 0

    /**
     * Tokens map in order dx, dy, radius, colour, so "2px 3px 4px #000000" takes dx from 2px and
     * radius from 4px. Any other token count leaves every field untouched and still returns this,
     * with valid() false.
     */
    override fun parse(cssValueText: String): TextShadow {
        val result = cssValueText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (result.size == 4) {
            mShadowLayerDx = Sizing.obtain(result[0]).getSize()
            mShadowLayerDy = Sizing.obtain(result[1]).getSize()
            mShadowLayerRadius = Sizing.obtain(result[2]).getSize()
            // !! throws if parseColor returns null, so an unreadable colour token ends the parse
            // with an exception instead of leaving mValid false.
            mShadowLayerColor = ColorUtils.parseColor(result[3])!!
            mValid = true
        }
        return this
    }

    private class Parser : AbsAttributeParser<TextShadow>() {
        override fun getPool(): MutableMap<String,TextShadow> {
            return POOL
        }

        override fun newInstance(
            name: String, content: String,
            styleProvider: IStyleProvider?
        ): TextShadow {
            return TextShadow(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: TextShadow) {
            styleSet.setTextShadow(attribute)
        }

        companion object {
            internal var sParser: Parser = Parser()
        }
    }

    companion object {
        private val POOL = ConcurrentHashMap<String, TextShadow>(8)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
