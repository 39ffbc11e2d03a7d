/*
 * Turns a style value into an ImageView.ScaleType and stores it on a StyleSet. The parse step maps
 * the digit strings "0" to "5" onto six scale types. A private Parser, reached only through
 * obtainParser, builds instances, keeps them in one shared String-keyed pool and assigns them to
 * styleSet.imageScaleType.
 */
package com.velreren.qyui.style.css

import android.widget.ImageView
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import java.util.concurrent.ConcurrentHashMap

class ImageScaleType(name: String, cssValueText: String, styleProvider: IStyleProvider?)
    : AbsStyle<ImageView.ScaleType>(name, cssValueText, styleProvider) {
    override fun parse(cssValueText: String): ImageView.ScaleType {
        // Matching is exact string equality, so any other text falls through to CENTER_CROP, the
        // same result as "0". This includes "7", " 1" with a leading space, and an empty string.
        return when (cssValueText) {
            CENTER_CROP -> ImageView.ScaleType.CENTER_CROP
            FIT_CENTER -> ImageView.ScaleType.FIT_CENTER
            CENTER_INSIDE -> ImageView.ScaleType.CENTER_INSIDE
            FIT_XY -> ImageView.ScaleType.FIT_XY
            FIT_END -> ImageView.ScaleType.FIT_END
            FIT_START -> ImageView.ScaleType.FIT_START
            else -> ImageView.ScaleType.CENTER_CROP
        }
    }

    companion object {
        /**
         * One map for the whole class, returned by every call to Parser.getPool.
         */
        private val POOL = ConcurrentHashMap<String, ImageScaleType>()
        private const val CENTER_CROP = "0"
        private const val FIT_CENTER = "1"
        private const val CENTER_INSIDE = "2"
        private const val FIT_XY = "3"
        private const val FIT_END = "4"
        private const val FIT_START = "5"
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }

    private class Parser: AbsAttributeParser<ImageScaleType>() {
        override fun getPool(): MutableMap<String, ImageScaleType> {
            return POOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): ImageScaleType {
            return ImageScaleType(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: ImageScaleType) {
            styleSet.imageScaleType = attribute
        }

        companion object {

            internal var sParser = Parser()
        }
    }
}
