package com.velreren.qyui.style.theme.icon

import java.util.concurrent.ConcurrentHashMap

/** The day and night icons that themes name, by icon key. */
class ThemeIconsManager private constructor() {
    private val icons = ConcurrentHashMap<String, Map<String, String>>()

    fun putIcons(themeIcons: Map<String, Map<String, String>>?) {
        themeIcons?.let { icons.putAll(it) }
    }

    /** The night ("dark") or day ("light") icon of key, or null. */
    fun getDNIcon(key: String, isDarkMode: Boolean): String? = icons[key]?.get(if (isDarkMode) "dark" else "light")

    companion object {
        private val INSTANCE = ThemeIconsManager()

        @JvmStatic
        fun getInstance(): ThemeIconsManager = INSTANCE
    }
}
