package com.velreren.qyui.style.provider

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.theme.token.IThemeTokenProvider

/** A named skin: the styles that "$name" references resolve to, and the theme's tokens. */
interface IStyleProvider {
    val name: String
    fun getThemeTokenProvider(): IThemeTokenProvider?

    /** The style registered under refName ("$name"), or null. */
    fun getStyle(refName: String): AbsStyle<*>?
}
