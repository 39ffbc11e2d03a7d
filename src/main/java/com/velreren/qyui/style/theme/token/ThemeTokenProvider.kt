/*
 * Answers a theme's token lookups from its css token map and its universal tokens.
 */
package com.velreren.qyui.style.theme.token

import com.velreren.qyui.style.font.CssFontSizeLevelManager.FontSizeLevel

class ThemeTokenProvider(private val universalToken: UniversalToken, private val cssTokens: Map<String, String>) : IThemeTokenProvider {

    /**
     * The stored string is cast to whatever T the caller asks for; a key that is absent gives
     * null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> getCssToken(key: String): T? = cssTokens[key] as T?

    /** A font size token is a universal token read at the given level. */
    override fun getFontSizeToken(fontKey: String, fontSizeLevel: FontSizeLevel): String? =
        universalToken.getUniversalToken(UniversalToken.TokenInfo(null, fontKey, fontSizeLevel))

    override fun getUniversalToken(tokenInfo: UniversalToken.TokenInfo): String? = universalToken.getUniversalToken(tokenInfo)
}
