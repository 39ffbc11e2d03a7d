/*
 * Wraps a CSS font-size value as a Sizing, built by Sizing.obtain with true as its second
 * argument, and carries a font-size level from CssFontSizeLevelManager alongside it. A private
 * parser creates instances, keeps them in the shared FONTSIZEPOOL map and writes them into
 * StyleSet.fontSize, and obtainParser hands out that one parser. Construction ends with one
 * guarded initStyle call, and getSize and valid both read the parsed Sizing's size.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.font.CssFontSizeLevelManager
import com.velreren.qyui.style.parser.AbsAttributeParser
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.unit.Sizing
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 字体大小 原始属性
 * 说明：
 * 1. 字体大小转换为 Sizing 去处理。
 * 2. 传入 [fontLevel] 参数作为字体等级。
 *
 */
class FontSize(name: String, cssValueText: String, styleProvider: IStyleProvider?, private val fontLevel: CssFontSizeLevelManager.FontSizeLevel) : AbsStyle<Sizing>(name, cssValueText, styleProvider), Serializable {

    /**
     * 解析
     */
    override fun parse(cssValueText: String): Sizing {
        return Sizing.obtain(cssValueText, true)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false
        // Equality needs both the superclass check and a matching originalSize, and hashCode folds
        // in the same field so that equal objects hash alike.
        val fontSize = other as FontSize
        return originalSize == fontSize.originalSize
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + originalSize
        return result
    }

    var originalSize = 0

    private var isFinishInit = false

    /**
     * Property initializers run in declaration order, so isFinishInit is already false here, and
     * setting it before initStyle lets the override below pass its guard.
     */
    init {
        if (!isFinishInit) {
            isFinishInit = true
            //当QYStyle被创建的时候,调用自身逻辑
            initStyle()
        }
    }

    override fun initStyle() {
        // Any call that arrives before the init block has set the flag returns at once, so
        // super.initStyle runs only after this class's own fields are initialized.
        if (!isFinishInit) {
            return
        }
        super.initStyle()
    }

    /**
     * 返回字体大小
     * @return float
     */
    fun getSize(): Float {
        return attribute.size
    }

    /**
     * 判断是否有效的
     */
    override fun valid(): Boolean {
        // A negative size such as -1f makes the style invalid, while zero still counts as valid.
        return attribute.size >= 0
    }

    /**
     * 解析器
     */
    private class Parser : AbsAttributeParser<FontSize>() {
        override fun getPool(): MutableMap<String, FontSize> {
            return FONTSIZEPOOL
        }

        override fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): FontSize {
            return FontSize(name, content, styleProvider, fontLevel)
        }

        override fun loadAttribute(styleSet: StyleSet, attribute: FontSize) {
            styleSet.fontSize = attribute
        }

        companion object {
            internal var sParser = Parser()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        protected var FONTSIZEPOOL: ConcurrentHashMap<String, FontSize> = ConcurrentHashMap(32)
        @JvmStatic
        fun obtainParser(): AbsAttributeParser<*> {
            return Parser.sParser
        }
    }

}
