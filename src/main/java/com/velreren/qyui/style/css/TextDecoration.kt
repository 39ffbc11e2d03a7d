/*
 * Maps text-decoration keywords to a Decoration value and registers the resulting style in a
 * StyleSet. parse matches the text exactly against three keywords, and equals compares instances
 * by that Decoration. The singleton Parser pools instances in TEXTDECORATIONPOOL and passes them
 * to StyleSet.setTextDecoration.
 */
package com.velreren.qyui.style.css

import android.text.TextUtils
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.unit.Decoration
import com.velreren.qyui.utils.UILog
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

class TextDecoration(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<Decoration>(name, cssValueText, styleProvider), Serializable {

    override fun parse(cssValueText: String): Decoration {
        UILog.e("TextDecoration", cssValueText)
        // Matching is exact and case-sensitive. "underline" gives UNDERLINE and "line-through"
        // gives THROUGHLINE, while "Underline", "none" or any other text gives NONE.
        return if (TextUtils.equals(TAG_UNDERLINE, cssValueText)) Decoration.UNDERLINE else if (TextUtils.equals(TAG_OVERLINE, cssValueText)) Decoration.OVERLINE else if (TextUtils.equals(TAG_THROUGHLINE, cssValueText)) Decoration.THROUGHLINE else Decoration.NONE
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    /**
     * Two TextDecoration objects are equal when their decorations have the same ordinal, whatever
     * their name or source text. Any other object falls back to the inherited equals.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj is TextDecoration) {
            return (obj as TextDecoration).attribute.ordinal == attribute.ordinal
        }
        return super.equals(obj)
    }

    private class Parser : AbsAttributeParser<TextDecoration>() {
        override fun getPool(): MutableMap<String, TextDecoration> {
            return TEXTDECORATIONPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): TextDecoration {
            return TextDecoration(name, content, styleProvider)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: TextDecoration) {
            styleSet.setTextDecoration(attribute)
        }

        companion object {
            /**
             * 内部持有单例提供给全局的引用
             */
            internal var sParser: Parser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID: Long = 1L
        private const val TAG_NONE: String = "none"
        private var TAG_UNDERLINE: String = "underline" //下划线
        private var TAG_OVERLINE: String = "overline" //上划线
        private var TAG_THROUGHLINE: String = "line-through" //中划线
        /**
         * This is the map returned by getPool, keyed by string and shared by every TextDecoration
         * the Parser handles.
         */
        private var TEXTDECORATIONPOOL: ConcurrentHashMap<String, TextDecoration> = ConcurrentHashMap<String, TextDecoration>()

        /**
         * 返回文字装饰属性的解析引擎
         *
         * @return 解析引擎
         */
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
