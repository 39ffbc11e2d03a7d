package com.velreren.qyui.style.theme

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.StyleSetContext
import com.velreren.qyui.style.font.CssFontSizeLevelManager
import com.velreren.qyui.style.parser.CssStyleParser
import com.velreren.qyui.style.theme.token.IThemeTokenProvider

/**
 * A theme's css classes, not yet parsed: each style set is built when it is first asked for, and
 * stamped with this context's timestamp.
 */
class ThemeContext(
    private val theme: Theme,
    private val css: Map<String, Map<String, String>>,
    val themeTokenProvider: IThemeTokenProvider?,
    val timestamp: Long
) {
    private val cssStyleParser = CssStyleParser()

    @Volatile
    var hasVisitAll = false
        private set

    fun hasStyle(cssClassName: String): Boolean = css.containsKey(cssClassName)

    /** Builds the style set of every class at the current font level. */
    @Synchronized
    fun visit() {
        if (hasVisitAll) return
        css.keys.forEach { visitStyleSet(StyleParseInfo(it, null, CssFontSizeLevelManager.currentFontSizeLevel, null), null) }
        hasVisitAll = true
    }

    /**
     * Builds the style set of the info's class and inline map (inline values win) and pools it in
     * the theme under the info's key. null when neither gives a property.
     */
    fun visitStyleSet(info: StyleParseInfo, cached: StyleSet?): StyleSet? {
        val map = LinkedHashMap<String, Any>()
        info.cssClassName?.let { css[it] }?.let { map.putAll(it) }
        info.styleMap?.let { map.putAll(it) }
        if (map.isEmpty()) return null
        val key = info.getUniqueKey()
        val styleSet = StyleSet(key, info.fondSizeLevel, info.themeName, theme.isOpenAttributeCache, timestamp)
        StyleSetContext(styleSet, theme, map, cssStyleParser, timestamp).visit()
        theme.putStyle(key, styleSet)
        return styleSet
    }
}
