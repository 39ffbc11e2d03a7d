/*
 * Maps a border line keyword to a Line value. Its Parser keeps no pool, since getPool returns
 * null, and its loadAttribute assigns nothing to the StyleSet.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.unit.Line
import java.io.Serializable

open class LineStyle(name: String, cssValueText: String, styleProvider: IStyleProvider?):
    AbsStyle<Line>(name, cssValueText, styleProvider), Serializable {
    /**
     * Only the exact strings "dashed" and "dotted" are recognised. "solid", "DASHED", an empty
     * string or any other text all give Line.SOLID.
     */
    override fun parse(cssValueText: String): Line {
        return when (cssValueText) {
            "dashed" -> Line.DASHED
            "dotted" -> Line.DOTTED
            else -> Line.SOLID
        }
    }

    /**
     * Rejects only Line.UNKNOWN; every branch of parse above yields DASHED, DOTTED or SOLID.
     */
    override fun valid(): Boolean {
        return attribute != Line.UNKNOWN
    }

    private class Parser :
        AbsAttributeParser<LineStyle>() {
        override fun getPool(): MutableMap<String, LineStyle>? {
            return null
        }

        override fun newInstance(
            name: String,
            content: String,
            styleProvider: IStyleProvider?
        ): LineStyle {
            return LineStyle(
                name, content,
                styleProvider
            )
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: LineStyle) {}

        companion object {
            internal var sParser: Parser =
                Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }
}
