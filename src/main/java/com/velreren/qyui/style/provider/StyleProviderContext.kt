package com.velreren.qyui.style.provider

import com.velreren.qyui.style.parser.CssStyleParser
import com.velreren.qyui.utils.UILog

/**
 * The not yet parsed styles of a provider, "$name" -> "property:value". visit parses them once
 * into the provider; an entry that is not exactly "property:value" is skipped.
 */
class StyleProviderContext(
    private val provider: StyleProvider,
    private val parser: CssStyleParser,
    private val styleMap: Map<String, String>,
    val timestamp: Long
) {
    @Volatile
    var hasVisit = false
        private set

    @Synchronized
    fun visit() {
        if (hasVisit) return
        for ((key, value) in styleMap) {
            val parts = value.split(":")
            if (parts.size != 2) continue
            try {
                parser.parseAttribute(parts[0].trim(), parts[1].trim())?.let { provider.putStyle(key, it) }
            } catch (e: CssStyleParser.CssParserException) {
                UILog.e(TAG, e)
            }
        }
        hasVisit = true
    }

    companion object {
        private const val TAG = "StyleProviderContext"
    }
}
