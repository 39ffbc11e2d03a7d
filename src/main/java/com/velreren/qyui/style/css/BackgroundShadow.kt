/*
 * Turns a value of four space-separated tokens into a Shadow and exposes its offsets, blur radius
 * and color through getters that read the inherited attribute. The valid method reports whether a
 * four-token parse has succeeded on this instance. A single private Parser, returned by
 * obtainParser, supplies this class's String-keyed POOL, builds new instances and writes a
 * finished one into StyleSet.backgroundShadow.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.unit.Shadow
import com.velreren.qyui.style.unit.Sizing
import com.velreren.qyui.utils.ColorUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class BackgroundShadow(name: String, cssValueText: String, styleProvider: IStyleProvider?)
    : AbsStyle<Shadow>(name, cssValueText, styleProvider), Serializable {

    companion object {
        private const val TAG = "BackgroundShadow"

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }

        private val POOL = ConcurrentHashMap<String, BackgroundShadow>(8)
    }

    private var mValid = false

    // Expected format: "<dx> <dy> <radius> <color>"
    override fun parse(cssValueText: String): Shadow? {
        // The text is split on single spaces and only trailing empty tokens are dropped. So "1 2 4
        // #000" gives four tokens, while "1  2 4 #000" gives five because the double space leaves
        // an empty token; that input returns null and mValid stays false.
        val shadowArray = cssValueText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (shadowArray.size == 4) {
            val dx = Sizing.obtain(shadowArray[0]).size
            val dy = Sizing.obtain(shadowArray[1]).size
            val radius = Sizing.obtain(shadowArray[2]).size
            val color = ColorUtils.parseColor(shadowArray[3])!!
            // The flag is set only on this four-token path, so any other token count leaves valid
            // returning false.
            mValid = true
            // Shadow takes the radius before the offsets, so the argument order differs from the
            // token order.
            return Shadow(radius, dx, dy, color)
        }
        return null
    }

    override fun valid(): Boolean {
        return mValid
    }

    /**
     * These getters assert a non-null attribute, so call them only after a successful parse.
     */
    val dx: Float
        get() = attribute!!.dx

    val dy: Float
        get() = attribute!!.dy

    val radius: Float
        get() = attribute!!.radius

    val color: Int
        get() = attribute!!.color

    private class Parser : AbsAttributeParser<BackgroundShadow>() {

        override fun getPool(): MutableMap<String, BackgroundShadow> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): BackgroundShadow {
            return BackgroundShadow(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: BackgroundShadow) {
            styleSet.backgroundShadow = attribute
        }

        companion object {
            internal var sParser: Parser = Parser()
        }
    }

    var padding: Padding? = null
}
