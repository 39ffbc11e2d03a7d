/*
 * Holds one skin's parsed styles by "$name" key, its token provider and, when the skin was built
 * lazily, the context that fills in the styles on the first lookup.
 */
package com.velreren.qyui.style.provider

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.theme.token.IThemeTokenProvider
import java.util.concurrent.ConcurrentHashMap

class StyleProvider(override val name: String) : IStyleProvider {

    private val styles = ConcurrentHashMap<String, AbsStyle<*>>()

    var tokenProvider: IThemeTokenProvider? = null

    /** Parsed on the first lookup when the provider was built lazily. */
    var styleProviderContext: StyleProviderContext? = null

    fun putStyle(key: String, style: AbsStyle<*>) {
        styles[key] = style
    }

    override fun getThemeTokenProvider(): IThemeTokenProvider? = tokenProvider

    override fun getStyle(refName: String): AbsStyle<*>? {
        // Runs before the read so that the first getStyle sees the lazily parsed styles; later
        // calls return at once.
        styleProviderContext?.visit()
        return styles[refName]
    }

    override fun toString(): String = "StyleProvider{name=$name, styles=${styles.keys}}"
}
