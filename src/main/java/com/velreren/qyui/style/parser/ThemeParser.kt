package com.velreren.qyui.style.parser

import com.velreren.qyui.style.provider.StyleProviderManager
import com.velreren.qyui.style.theme.CssModel
import com.velreren.qyui.style.theme.Theme
import com.velreren.qyui.style.theme.ThemeContext
import com.velreren.qyui.style.theme.icon.ThemeIconsManager
import com.velreren.qyui.style.theme.token.ThemeTokenProvider
import com.velreren.qyui.style.theme.token.UniversalToken

/**
 * Fills a Theme from its model: version, tokens, one skin (style provider) for "light", "dark"
 * and each that the model names, the css classes to build style sets from, icons and extras.
 */
open class ThemeParser {

    /** false when the model has no version or no css; the theme is then left as it was. */
    open fun parseTheme(theme: Theme, cssModel: CssModel): Boolean {
        val css = cssModel.css ?: return false
        if (cssModel.version.isNullOrEmpty()) return false
        theme.version = cssModel.version
        theme.increment = cssModel.increment
        val timestamp = System.currentTimeMillis()
        val themeTokens = ThemeTokenProvider(UniversalToken().apply { initBizTokens(cssModel.tokens) }, cssModel.cssTokens.orEmpty())
        val providers = cssModel.providers.orEmpty()
        val providerParser = StyleProviderParser().apply { this.timestamp = timestamp }
        val manager = StyleProviderManager()
        (listOf(LIGHT, DARK) + providers.keys).distinct().forEach {
            manager.addStyleProvider(providerParser.parser(it, providers[it].orEmpty()).apply { tokenProvider = themeTokens })
        }
        theme.styleProviderManager = manager
        theme.themeContext = ThemeContext(theme, css, themeTokens, timestamp)
        cssModel.extra?.forEach { (key, value) -> theme.putExtra(key, value) }
        ThemeIconsManager.getInstance().putIcons(cssModel.icons)
        return true
    }

    companion object {
        const val LIGHT = "light"
        const val DARK = "dark"
    }
}
