package com.velreren.qyui.style.theme

/**
 * What QyUi.initialize loads: the built-in theme, whose name names the theme, and where a newer
 * version is served (url) with the version the server holds.
 */
class ThemeInitialization(val fallback: ThemeFallback, val url: String? = null, val version: String? = null)
