package com.velreren.qyui.style.theme

import com.velreren.qyui.utils.UILog
import java.util.concurrent.CopyOnWriteArrayList

/** Tells its listeners of each css class looked up in a theme and whether a style set was found. */
object ThemeCssParserMonitor {
    val listeners = CopyOnWriteArrayList<(cssClassName: String?, found: Boolean) -> Unit>()

    fun notifyListeners(cssClassName: String?, found: Boolean) {
        if (!found) UILog.d("ThemeCssParserMonitor", "no style set for ", cssClassName)
        listeners.forEach { it(cssClassName, found) }
    }
}
