package com.velreren.qyui.style.theme

/**
 * A theme as its JSON gives it (read with Gson):
 * ```
 * { "name": "base_layout", "version": "2",
 *   "css": { "title": { "font-size": "16px", "color": "$text" } },
 *   "tokens": { "$text": { "light": "#222222", "dark": "#eeeeee", "dark|xl": "#ffffff" } },
 *   "cssTokens": { "$title_size": "font-size:16px" },
 *   "providers": { "light": { "$accent": "color:#ff6600" } },
 *   "icons": { "home": { "light": "home_day.png", "dark": "home_night.png" } },
 *   "extra": { "any": "value" } }
 * ```
 * Token keys name a skin ("light", "dark"), a font level ("d", "l", "xl", "xxl") or both ("dark|xl").
 */
class CssModel {
    var name: String? = null
    var version: String? = null
    var increment: Boolean = false

    /** css class -> property -> value */
    var css: Map<String, Map<String, String>>? = null

    /** token -> skin/level key -> value */
    var tokens: Map<String, Map<String, String>>? = null

    /** token -> "property:value" */
    var cssTokens: Map<String, String>? = null

    /** skin -> "$name" -> "property:value" */
    var providers: Map<String, Map<String, String>>? = null

    /** icon key -> "light"/"dark" -> icon */
    var icons: Map<String, Map<String, String>>? = null

    var extra: Map<String, Any>? = null
}
