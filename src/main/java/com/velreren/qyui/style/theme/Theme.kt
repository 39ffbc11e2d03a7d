/*
 * Holds one named theme: a pool of StyleSets keyed by StyleParseInfo keys or style names, an
 * optional extra config map, and a ThemeContext that supplies tokens and builds styles on demand.
 * Token lookups go to the context's token provider and give null when there is none. getStyleSet
 * first checks the pool and reuses an entry when the context has visited everything or its
 * timestamp is not newer than the entry's; otherwise it asks the context to build the set. The
 * companion counters are shared by all instances.
 */
package com.velreren.qyui.style.theme

import android.text.TextUtils
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.font.CssFontSizeLevelManager
import com.velreren.qyui.style.font.CssFontSizeLevelManager.FontSizeLevel
import com.velreren.qyui.style.provider.IStyleProviderManager
import com.velreren.qyui.style.theme.token.IThemeTokenProvider
import com.velreren.qyui.style.theme.token.UniversalToken
import com.velreren.qyui.utils.UILog
import java.util.concurrent.ConcurrentHashMap

/**
 * @description: 主题
 */
class Theme(name: String) : IThemeTokenProvider {

    var name: String = name//主题名称
    private val stylePool: ConcurrentHashMap<String, StyleSet> = ConcurrentHashMap()//样式池
    private var extra: ConcurrentHashMap<String, Any>? = null//配置信息
    var version: String? = null//版本
    var styleProviderManager: IStyleProviderManager? = null//渲染器管理器
    var themeContext: ThemeContext? = null//转译Theme
    var increment: Boolean = false//是否是增量
    var isOpenAttributeCache: Boolean = true

    init {
        // Counts every Theme constructed; the count is a plain static var shown in toString.
        createTimes++
    }

    override fun toString(): String {
        return "Theme(createTimes=$createTimes name=$name, version=$version, styleProviderManager=$styleProviderManager, themeContext=$themeContext)"
    }

    /**
     * 主题是否有效
     */
    fun valid(): Boolean {
        // Valid means a name and a version, plus either pooled styles or a ThemeContext; && binds
        // tighter than ||, so an empty pool fails only when there is also no context.
        return !(TextUtils.isEmpty(name)
                || TextUtils.isEmpty(version)
                || stylePool.size <= 0 && themeContext == null)
    }

    val size: Int
        get() = stylePool.size

    /**
     * 触发ThemeContext的visit
     */
    fun checkInit() {
        themeContext?.visit()
    }

    override fun <T> getCssToken(key: String): T? {
        return themeContext?.themeTokenProvider?.getCssToken(key)
    }

    override fun getFontSizeToken(fontKey: String, fontSizeLevel: FontSizeLevel): String? {
        return themeContext?.themeTokenProvider?.getFontSizeToken(fontKey, fontSizeLevel)
    }

    override fun getUniversalToken(tokenInfo: UniversalToken.TokenInfo): String? {
        return themeContext?.themeTokenProvider?.getUniversalToken(tokenInfo)
    }

    fun <T> getExtraFormKey(key: String): T? {
        val result = extra?.get(key)
        // Unchecked cast: a value stored with another type fails only where the caller uses it.
        return result as T?
    }

    fun keySet(): Set<String> {
        // Runs the context's visit before returning the live key view of the pool.
        checkInit()
        return stylePool.keys
    }

    fun putExtra(key: String, `object`: Any) {
        if (extra == null) {
            extra = ConcurrentHashMap()
        }
        extra!![key] = `object`
    }


    fun hasStyle(cssClassName: String?): Boolean {
        if (cssClassName == null) {
            return false
        }
        // Only the context is consulted, not stylePool, so a theme without a ThemeContext reports
        // no styles even when styles were put directly.
        return themeContext?.hasStyle(cssClassName) ?: false
    }

    fun getStyleSet(cssClassName: String?): StyleSet? {
        // The cast selects the (themeName, cssClassName) overload instead of the Map one.
        return getStyleSet(null as String?, cssClassName)
    }

    fun getStyleSet(themeName: String?, cssClassName: String?): StyleSet? {
        return getStyleSet(themeName, null, cssClassName)
    }

    fun getStyleSet(styleMap: Map<String, Any>, cssClassName: String?): StyleSet? {
        return getStyleSet(null, styleMap, cssClassName)
    }

    fun getStyleSet(
        themeName: String?, styleMap: Map<String, Any>?,
        cssClassName: String?
    ): StyleSet? {
        // Uses the global current font size level, so the same class name maps to a different pool
        // key at each level.
        return getStyleSet(
            StyleParseInfo(
                cssClassName, styleMap,
                CssFontSizeLevelManager.currentFontSizeLevel, themeName
            )
        )
    }

    /**
     * themeContext 当前StyleSet 不为空，直接取
     * 额外记录： timestamp 用来控制theme更新
     */
    fun getStyleSet(styleParseInfo: StyleParseInfo?): StyleSet? {
        if (styleParseInfo == null) {
            return null
        }
        if (styleParseInfo.isEmpty()) {
            ThemeCssParserMonitor.notifyListeners(styleParseInfo.cssClassName, false)
            return null
        }
        var styleSet = stylePool[styleParseInfo.getUniqueKey()]
        // Two fast paths reuse a pooled set: after the context has visited everything, or when its
        // timestamp is not newer than the set's; for example, context 100 against set 120 returns
        // the pooled set, while 130 against 120 rebuilds it.
        if (styleSet != null && themeContext?.hasVisitAll == true) {
            return styleSet
        }
        if (themeContext != null && styleSet != null && themeContext!!.timestamp <= styleSet.timeStamp) {
            return styleSet
        }
        // The pooled set, possibly null, is passed to the context; if the context returns null the
        // pooled set is kept.
        val styleSetResult = themeContext?.visitStyleSet(styleParseInfo, styleSet)
        styleSet = styleSetResult ?: styleSet
        // The parse info is attached to the set only when debug logging is on.
        if (styleSet != null && UILog.isDebug()) {
            styleSet.styleParseInfo = styleParseInfo
        }
        //没有找到
        if (styleSet == null || styleSet.isEmpty) {
            // Missing or empty results are reported as failures, yet an empty set is still
            // returned to the caller.
            ThemeCssParserMonitor.notifyListeners(styleParseInfo.cssClassName, false)
        }
        return styleSet
    }

    fun putStyle(key: String?, style: StyleSet): StyleSet? {
        // A null key falls back to the style's own name; either way any earlier set under that key
        // is replaced and returned.
        return if (key == null) {
            putStyle(style)
        } else stylePool.put(key, style)
    }


    fun putStyle(style: StyleSet): StyleSet? {
        return stylePool.put(style.name, style)
    }


    /**
     * Shared by all Theme instances; boldWeight is not read in this class.
     */
    companion object {
        // 一共创建过多少个Theme
        var createTimes = 0
        // 粗体字重
        var boldWeight = 0
    }
}
