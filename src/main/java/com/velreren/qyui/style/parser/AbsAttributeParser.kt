/*
 * Turns a CSS name/value pair into a style attribute instance, caching instances in a pool
 * supplied by the subclass and, when given a StyleSet, storing the result on it. The StyleSet
 * overload picks the theme provider, records the set's font level in fontLevel, and delegates to
 * the core parse, which builds the cache key from that level. It then registers observers for
 * theme changes. Because fontLevel is instance state written before the core parse reads it, a
 * parser held as a single shared instance carries the last level that was set.
 */
package com.velreren.qyui.style.parser

import android.text.TextUtils
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.AbsStyle.Companion.isContainsRefChar
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.font.CssFontSizeLevelManager.FontSizeLevel
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.provider.IStyleProviderManager
import com.velreren.qyui.util.Observer

/**
 * 属性解析器类
 * 每一个属性都要提供的一个解析器
 *
 * @see AbsStyle
 */
abstract class AbsAttributeParser<T : AbsStyle<*>> {
    var fontLevel: FontSizeLevel

    init {
        fontLevel = FontSizeLevel.LEVEL_0
    }

    /**
     * 获取属性池
     *
     * @return 属性池
     */
    protected abstract fun getPool(): MutableMap<String, T>?

    /**
     * 将css转为style
     * note: style will not register to StyleProviderManager
     *
     * @param name            name
     * @param content         css
     * @return 风格
     */
    fun parse(styleProvider: IStyleProvider?, name: String, content: String): T? {
        // Uses a theme-independent cache key and keeps caching enabled.
        return parse(styleProvider, name, content, false, true)
    }

    /**
     * 将css转为style
     *
     * @param name             name
     * @param content          css
     * @param styleProvider    当前界面风格
     * @return 风格
     */
    fun parse(styleProvider: IStyleProvider?, name: String, content: String, isFixTheme: Boolean?, isOpenAttributeCache: Boolean?): T? {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(content)) {
            return null
        }
        // With caching turned off, content containing reference characters is built fresh and
        // never pooled.
        if (isOpenAttributeCache != null && !isOpenAttributeCache && isContainsRefChar(content)) {
            return newInstance(name, content, styleProvider)
        }
        val pool = getPool()
        // For content "@a", level LEVEL_1 and fixed theme "dark", the key becomes
        // "@a&LEVEL_1&dark"; without a fixed theme it is "@a&LEVEL_1".
        var cacheKey = content
        if (fontLevel != null) {
            cacheKey = "$cacheKey&$fontLevel"
        }
        val themeName = styleProvider?.name
        if (!TextUtils.isEmpty(themeName) && isFixTheme == true) {
            cacheKey = "$cacheKey&$themeName"
        }
        var t = pool?.get(cacheKey)
        if (t == null) {
            // Only referencing content keeps the provider; plain values are built without one, so
            // a single pooled instance can serve every theme.
            t = if (isContainsRefChar(content)) {
                newInstance(name, content, styleProvider)
            } else {
                newInstance(name, content, null)
            }
            // Invalid results are still returned but not cached.
            if (t != null && t.valid() && pool != null) {
                pool[cacheKey] = t
            }
        }
        return t
    }

    /**
     * 将css转为style
     *
     * @param name             name
     * @param content          css
     * @param styleProviderManager 当前界面风格管理器
     * @return 风格
     */
    fun parse(styleSet: StyleSet?, styleProviderManager: IStyleProviderManager?, name: String, content: String): T? {
        fontLevel = styleSet?.fontLevel ?: FontSizeLevel.LEVEL_0
        var t: T? = null
        if (styleProviderManager != null) {
            var sp: IStyleProvider?
            sp = if (styleSet != null && styleSet.isFixedTheme) {
                styleSet.themeName?.let { styleProviderManager.getStyleProvider(it) }
            } else {
                val themeName = styleProviderManager.currentStyleProvider?.name + fontLevel.suffixName
                styleProviderManager.getStyleProvider(themeName)
            }
            // If no provider matched, the current one is used instead.
            t = parse(sp ?: styleProviderManager.currentStyleProvider, name, content, styleSet?.isFixedTheme, styleSet?.isOpenAttributeCache)
            if (t != null && t.valid()) {

                //注册UI主题切换监听器
                if (styleSet != null && isContainsRefChar(content) && !styleSet.isFixedTheme) {//仅在有ref内容时才注册
                    styleProviderManager.registerStyleChangeObserver(t as Observer<IStyleProvider>)
                    styleProviderManager.registerStyleChangeObserver(styleSet as Observer<IStyleProvider>)
                }
            }
        } else {
            t = parse(null, name, content, styleSet?.isFixedTheme, styleSet?.isOpenAttributeCache)
        }
        // Only valid attributes reach loadAttribute.
        if (styleSet != null && t != null && t.valid()) {
            loadAttribute(styleSet, t)
        }
        return t
    }

    /**
     * 得到风格实例
     *
     * @param name             name
     * @param content          css
     * @param styleProvider 当前界面风格
     * @return 风格
     */
    protected abstract fun newInstance(name: String, content: String, styleProvider: IStyleProvider?): T?

    /**
     * 加载风格
     *
     * @param styleSet  当前styleset
     * @param attribute 外界解析的到的属性
     */
    protected abstract fun loadAttribute(styleSet: StyleSet, attribute: T)
}
