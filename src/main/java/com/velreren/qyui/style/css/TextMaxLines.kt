/*
 * Reads the maximum line count for text views from a plain unsigned integer. It registers the
 * value on a StyleSet through setTextMaxLines, using a private Parser singleton and its own
 * String-keyed pool.
 */
package com.velreren.qyui.style.css

import android.text.TextUtils
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.utils.UILog
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 文本控件显示最大行数.
 */
class TextMaxLines @JvmOverloads constructor(
    name: String, cssValueText: String,
    styleProvider: IStyleProvider?
) : AbsStyle<Int>(name, cssValueText, styleProvider), Serializable {

    private class Parser : AbsAttributeParser<TextMaxLines>() {

        override fun getPool(): MutableMap<String, TextMaxLines> {
            return TEXTMAXLINESPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): TextMaxLines {
            return TextMaxLines(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: TextMaxLines) {
            styleSet.setTextMaxLines(attribute)
        }

        companion object {

            internal var sParser: Parser = Parser()
        }
    }

    /**
     * Only text made of digits reaches parseInt, so "-1" or "2.5" return null without logging.
     * TextUtils.isDigitsOnly accepts an empty string, and parseInt then throws. It also throws for
     * a value past Int.MAX_VALUE such as "9999999999". Both cases are caught, logged under TAG and
     * give null.
     */
    override fun parse(cssValueText: String): Int? {
        try {
            if (TextUtils.isDigitsOnly(cssValueText)) {
                return Integer.parseInt(cssValueText)
            }
        } catch (e: Exception) {
            UILog.e(TAG, e)
        }

        return null
    }

    companion object {
        private var TAG = "TextMaxLines"

        private val TEXTMAXLINESPOOL = ConcurrentHashMap<String, TextMaxLines>(8)

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
