package com.velreren.qyui.style.theme.token

import com.velreren.qyui.style.font.CssFontSizeLevelManager.FontSizeLevel

/** A theme's tokens: css tokens ("property:value") and universal tokens by skin and font level. */
interface IThemeTokenProvider {
    fun <T> getCssToken(key: String): T?
    fun getFontSizeToken(fontKey: String, fontSizeLevel: FontSizeLevel): String?
    fun getUniversalToken(tokenInfo: UniversalToken.TokenInfo): String?
}
