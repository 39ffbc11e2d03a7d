package com.velreren.qyui.style.theme

import android.content.Context

/** Creates the Theme that a theme resource is parsed into. */
open class ThemeFactory {
    open fun createTheme(context: Context?, id: String): Theme = Theme(id)
}
